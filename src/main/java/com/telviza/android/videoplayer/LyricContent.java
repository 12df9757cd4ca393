/*
 * One lyric text shown at one or more times, in milliseconds. The constructor stores the first
 * time and addLyricTime appends repeats. greaterThan is true if any stored time is after myTime,
 * and lessthan is true if any stored time is at or before it.
 */
package com.telviza.android.videoplayer;

import java.util.ArrayList;

public class LyricContent {

	public ArrayList<Integer> timeArray = new ArrayList();//时间
    private String Lyric;						//歌词内容

    public LyricContent(String lyric, int lyricTime) {
        super();
        timeArray.add(lyricTime);
        this.Lyric = lyric;
    }

    public String getLyric() {
        return Lyric;
    }

    public void setLyric(String lyric) {
        this.Lyric = lyric;
    }
    public void addLyricTime(int lyricTime) {
        this.timeArray.add(lyricTime);
    }
    public boolean greaterThan(int myTime){
    	for(int i = 0; i < timeArray.size(); i++)
        {
           if(myTime < timeArray.get(i))
        	   return true;
        }
    	return false;
    }
    public boolean lessthan(int myTime){
    	for(int i = 0; i < timeArray.size(); i++)
        {
           if(myTime >= timeArray.get(i))
        	   return true;
        }
    	return false;
    }
}
