/*
 * Loads an LRC lyric file into a list of LyricContent entries for display. Read clears the list,
 * has converfile read the file as text lines, then passes each line to decodeLine. decodeLine
 * turns header tags into labelled entries at time 0 and timed lines into entries carrying every
 * timestamp. strToLongToTime and TimeStr turn tag text into milliseconds, and timeMode formats
 * milliseconds as minutes and seconds. GetLyricContent returns the list and never returns it
 * empty.
 */
package com.telviza.android.videoplayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LrcRead {
	 // 歌词内容列表
    private List<LyricContent> LyricList = new ArrayList();
//===========分析读进来的文件
    public LrcRead(){
    }
    
    /**
     * Reads the file line by line into lineStrs and also returns the whole text joined with
     * newlines. Any exception is printed and swallowed, so the caller gets whatever was read
     * before it, possibly nothing.
     */
    public String converfile(String filePath , ArrayList<String> lineStrs) {
		 System.out.println("ConvertFileCode--------->"+filePath);
		  File  file=new File(filePath);
		  String textcode = "";
		  FileInputStream fis = null;
          BufferedInputStream bis = null;
    	try  	{
    		fis = new FileInputStream(file); 
            bis =new BufferedInputStream(fis);    		
    		bis.mark(4); 
    		byte[] first3bytes = new byte[3];    		           
    		bis.read(first3bytes);//找到文档的前三个字节并自动判断文档类型。    		          
    		bis.reset();    		          
    		BufferedReader reader; 
    		// The charset is chosen from the leading byte-order mark, and anything unrecognised is
    		// read as UTF-8.
    		if (first3bytes[0] == (byte)0xEF && first3bytes[1] == (byte)0xBB && first3bytes[2] == (byte)0xBF ){ 
    			reader = new BufferedReader(new InputStreamReader(bis, "utf-8"));
    		} else if (first3bytes[0] == (byte)0xFF && first3bytes[1] == (byte)0xFE) 	{   
    			reader = new BufferedReader(new InputStreamReader(bis, "unicode")); 
    		} else if (first3bytes[0] == (byte)0xFE && first3bytes[1] == (byte)0xFF) {    	 
    			reader = new BufferedReader(new InputStreamReader(bis, "utf-16be"));
    		} else if (first3bytes[0] == (byte)0xFF && first3bytes[1] == (byte)0xFF) {     
    			reader = new BufferedReader(new InputStreamReader(bis, "utf-16le")); 		
    		}else{ 
    			reader = new BufferedReader(new InputStreamReader(bis, "utf-8"));
    		}  
    		String str = reader.readLine();
    		if(str != null && str.startsWith("\uFEFF"))
    			str = str.substring(1);
    		 while(str != null){
    			      lineStrs.add(str);
    			      textcode += str+"\n";
    			      str = reader.readLine();
    		}
             System.out.println("text"+textcode);
    	}catch (Exception e) {   	
    	 e.printStackTrace();    	
    	 }finally{
    		 if(fis != null){
    			 try {
    				 fis.close();		
    			 } catch (IOException e) {
    				 e.printStackTrace();
    			 }
    		 }	
    		 if(bis != null){
    			 try {
    				 bis.close();
    			 } catch (IOException e) {
    				 e.printStackTrace();
    			 }
    		 }
    	 }	
	    return textcode;			
	} 
//=====================
    private void decodeLine(String line)
    {
	    LyricContent lc = null;
	    // Header tags such as [ti:Name] keep the text between the four-character prefix and the
	    // last ']' and get time 0.
	    if(line.startsWith("[ti:")){
	     String title = line.substring(4, line.lastIndexOf("]"));
	     lc = new LyricContent("歌曲名称："+title, 0);
	     LyricList.add(lc);
    	}
    	else if(line.startsWith("[ar:")){
    		String title = line.substring(4, line.lastIndexOf("]"));
    		lc = new LyricContent("艺术家："+title, 0);
    		LyricList.add(lc);
    	}
    	else if(line.startsWith("[al:")){
    		String title = line.substring(4, line.lastIndexOf("]"));
    		lc = new LyricContent("专辑："+title, 0);
    		LyricList.add(lc);
    	}
    	else if(line.startsWith("[by:")){
    		String title = line.substring(4, line.lastIndexOf("]"));
    		lc = new LyricContent("作词："+title, 0);
    		LyricList.add(lc);
    	}
    	else if(line.startsWith("[la:")){
    		String title = line.substring(4, line.lastIndexOf("]"));
    		lc = new LyricContent("语言："+title, 0);
    		LyricList.add(lc);
    	}
    	else
    	{
    		// A timed line can hold several tags. For example, with [00:12.00][01:05.00]Hello the
    		// text after the last ']' is Hello, the first tag creates an entry at 12000 ms and the
    		// second adds 65000 ms to that entry.
    		String title = line.substring(line.lastIndexOf("]") + 1, line.length());
	    	int startIndex = -1;
	    	int endIndex = -1;
	    	while (true)
	    	{   //如果一行只存在[]，后面没有歌词， 默认设置歌词为空
	    		// A '[' with no later ']' ends the scan.
	    		startIndex = line.indexOf("[", startIndex + 1);
	    		if(startIndex == -1)
	    			break;
		    	endIndex = line.indexOf("]", startIndex + 1);
		    	if(endIndex == -1)
		    		break;
		    	int time = strToLongToTime(line.substring(startIndex + 1, endIndex));
		    	if(lc == null)
		    	{  //第一个时间标签创建歌词项，其后的时间标签追加到同一项
		    		lc = new LyricContent(title, time);
			    	LyricList.add(lc);
		    	}
		    	else
		    	{
		    		lc.addLyricTime(time);
		    	}
	    	}
	    }
    }
    // 字符串转化成时间戳
    private int strToLongToTime(String str)
    {
    	// Returns 0 when there is no ':' or a field is not a number.
    	int i = 0;
    	if(str.indexOf(":") == -1)
    		return i;
    	try {
	    	int min = Integer.parseInt(str.substring(0, str.indexOf(":")));
			int sec = 0;
			int mill = 0;
			if(str.indexOf(".") != -1){
				sec = Integer.parseInt(str.substring(str.indexOf(":") + 1, str.indexOf(".")));
				mill = Integer.parseInt(str.substring(str.indexOf(".") + 1, str.length()));
			}
			else
			{
				sec = Integer.parseInt(str.substring(str.indexOf(":") + 1, str.length()));
			}
			 // Fractions count as hundredths: 01:23.45 gives 1*60000 + 23*1000 + 45*10 = 83450 ms.
			 i = min * 60 * 1000 + sec * 1000 + mill * 10;
		} catch (NumberFormatException e) {
		}
    	return i;
    }
    //将时间戳转化为时间 作为用户显示
    
	public static String timeMode(int time){
		 // Seconds are zero-padded and minutes are not: 83450 gives 1:23, and 65000 gives 1:05.
		 int i=time/1000%60;
		if(i<10){
			return time/60000+":0"+time/1000%60;
		}
		return time/60000+":"+time/1000%60;
			
	}
   
    /**
     * Calls must not overlap, because LyricList is cleared and refilled in place, and
     * GetLyricContent returns this same list object.
     */
    public void Read(String file)throws FileNotFoundException, IOException
    {
    	LyricList.clear();
    	ArrayList<String> lineStrs=new ArrayList<String>();
    	converfile(file,lineStrs);
    	for(int i = 0; i < lineStrs.size(); i++)
    	{
    		String line=lineStrs.get(i);
	    	decodeLine(line);
    	}
	    return;
    }
  //时间输出
	public int TimeStr(String time){
        // Both ':' and '.' become '@', so the split yields minute, second and hundredths, and
        // 01:23.45 gives 83450. Input without all three numeric fields throws.
        String timeData[] = time.replace(":", ".").replace(".", "@").split("@");  
        int minute = Integer.parseInt(timeData[0]);  
        int second = Integer.parseInt(timeData[1]);  
        int millisecond = Integer.parseInt(timeData[2]);  
        int currentTime = (minute * 60 + second) * 1000 + millisecond * 10;  
        return currentTime;  
    }
	
	public List<LyricContent> GetLyricContent() {
		// An empty result gets a placeholder entry, which stays in the list until the next Read.
		if(LyricList.isEmpty()){
			LyricContent lc = new LyricContent("无歌词文件", 0);
			LyricList.add(lc);
		}
		return LyricList;
	}
}
