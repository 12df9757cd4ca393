/*
 * Static helpers for an Android client: dialogs and toasts, a hashed device id, a plain HTTP GET,
 * an AES string cipher keyed by an MD5 hex digest, parsing of the server's port, domain and IP
 * replies, recursive file deletion, and bitmap loading, rotating and downscaling. iniSecParames
 * drives the network path: httpRequest fetches the reply, then either ParseLoadBalanceInfo
 * (through Encryption_DecodeString and TrimZeroTail) or its own byte-stream branch decodes it, and
 * results go back through caller-supplied arrays. The private-file helpers depend on
 * TelvizaAty.gTelvizaAty being set first. The image helpers chain getBmpOrientation, loadImage,
 * comp and getExtensionName.
 */
package com.telviza.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.telviza.android.imagebrowser.ImgBrowserAty;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utils {
	
	/**
	 * One shared view intent, reused by showDocumentation on every call.
	 */
	private static final Intent docIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://code.google.com/p/android-vnc-viewer/wiki/Documentation"));
	/**
	 * Counter behind nextNoticeID; shared by all callers for the life of the process.
	 */
	private static int nextNoticeID = 0;
	
	/** Shows a message on the activity's main thread, from whichever thread asks. */
	public static void showToastOnUiThread(final Activity activity, final String msg, final int duration) {
		// Toast must be created and shown on the UI thread, so the work is posted there instead of
		// run on the caller's thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, msg, duration).show();
			}
		});
	}

	/**
	 * Dialog cannot be dismissed by back or outside touch, so one of the two listeners is always
	 * the way out; a null listener just closes the dialog.
	 */
	public static void showYesNoPrompt(Context _context, String title, String message, DialogInterface.OnClickListener onYesListener, DialogInterface.OnClickListener onNoListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);
		builder.setCancelable(false);
		final String okMsg = "确定";
		builder.setPositiveButton(okMsg, onYesListener);
		final String cancelMsg = "取消";
		builder.setNegativeButton(cancelMsg, onNoListener);
		builder.show();
	}
	
	public static void showCopyRemoteResPrompt(Context _context, DialogInterface.OnClickListener onItemSelectedListener) {
		// The listener receives the index of the tapped item, so 0, 1 and 2 follow this array
		// order; reordering it changes what callers act on.
		final CharSequence[] items = { "拷贝所选内容到虚拟云桌面", "所选内容创建快捷方式到虚拟云桌面", "取消操作" };
		AlertDialog dlg = new AlertDialog.Builder(_context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("请选择创建方式")
				.setItems(items, onItemSelectedListener)
				.create();
		dlg.show();
	}

	public static void showShutdownPrompt(Context _context, DialogInterface.OnClickListener onItemSelectedListener) {
		// As above, indexes 0, 1 and 2 map to this order, the last being the cancel choice.
		final CharSequence[] items = { "关闭电脑", "重启电脑", "取消操作" };
		AlertDialog dlg = new AlertDialog.Builder(_context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("请选择方式")
				.setItems(items, onItemSelectedListener)
				.create();
		dlg.show();
	}
		
	public static ActivityManager getActivityManager(Context context)
	{
		// getSystemService may return null, so this throws at once rather than let callers fail
		// later on a null manager.
		ActivityManager result = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (result == null)
			throw new UnsupportedOperationException("Could not retrieve ActivityManager");
		return result;
	}
	
	public static ActivityManager.MemoryInfo getMemoryInfo(Context _context)
	{
		// A fresh MemoryInfo is filled in place by the system call and returned.
		ActivityManager.MemoryInfo result = new ActivityManager.MemoryInfo();
		getActivityManager(_context).getMemoryInfo(result);
		return result;
	}
	
	public static void showDocumentation(Context context)
	{
		context.startActivity(docIntent);
	}
	
	public static int nextNoticeID()
	{
		// Pre-increment, so the first call returns 1, then 2, and so on; no id is ever 0.
		nextNoticeID++;
		return nextNoticeID;
	}
	
	public static void showErrorMessage(Context _context, String message)
	{
		showMessage(_context, "确定", "Error!", message, android.R.drawable.ic_dialog_alert, null);
	}
	
	public static void showFatalErrorMessage(final Context _context, String message)
	{
		// The listener casts the context to Activity, so this must be called with an Activity;
		// pressing the button closes it.
		showMessage(_context, "确定", "Error!", message, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				((Activity)_context).finish();
			}
		});
	}
	
	public static void showMessage(Context _context, String buttonCaption, String title, String message, int icon, DialogInterface.OnClickListener ackHandler)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable: the dialog ends only through the button, which is what lets the fatal
		// variant rely on ackHandler running.
		builder.setCancelable(false);
		builder.setPositiveButton(buttonCaption, ackHandler);
		builder.setIcon(icon);
		builder.show();
	}
	
	/**
	 * Returns 32 lowercase hex characters, or null if any exception occurs; the input is encoded
	 * with the platform default charset.
	 */
	public static String md5(String s) 
	{     
		char hexDigits[]={'0','1','2','3','4','5','6','7','8','9', 'a','b','c','d','e','f'};     
		String s2 = null;
		try     
		{         
			 byte[] bytes = s.getBytes();            
	
			 MessageDigest mdInst = MessageDigest.getInstance("MD5");             
	
			 mdInst.update(bytes);             
	
				byte[] md = mdInst.digest();         
			 int j = md.length;         
			 char str[] = new char[j * 2];         
			 int k = 0;         
			 for (int i = 0; i < j; i++)
			 {             
				 byte byte0 = md[i];             
				 // The byte widens with sign extension, but the mask keeps only the high nibble:
				 // for 0xA7 (-89) the int 0xFFFFFFA7 >>> 4 gives 0x0FFFFFFA, & 0xf gives 0xA, so
				 // "a7" is written.
				 str[k++] = hexDigits[byte0 >>> 4 & 0xf];             
				 str[k++] = hexDigits[byte0 & 0xf];         
	        } 
			 s2 = new String(str);
		} 
		catch(Exception e){}       
	return s2; 
	} 
	
	/**
	 * Joins the telephony device id and ANDROID_ID, skipping whichever is null, then hashes and
	 * formats the result through encodeDeviceID.
	 */
	public static String getTrunhooDeviceID(Context ct)
	{
		String myDeviceID = "";
		TelephonyManager tm = (TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		String androidId = Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);		
		if(deviceId != null)
			myDeviceID += deviceId;
		if(androidId != null)
			myDeviceID += androidId;
			
		return encodeDeviceID(myDeviceID);
	}
	
	// Hashes the salted id and formats it as six dash-separated groups followed by "3C", upper case
	static public String encodeDeviceID(String deviceID)
	{
		// md5 yields 32 hex chars; groups 0 to 4 take 6 chars each (30 chars) and group 5 takes
		// the last 2, giving XXXXXX-XXXXXX-XXXXXX-XXXXXX-XXXXXX-XX before the suffix.
		String encodedMD5Str = md5("DEVICE_ID_SALT_PLACEHOLDER" + deviceID);
		int charCount = 6;
		String encodedStr = "";
		for(int i =0;i<6;i++)
		{
			int start =i*charCount;
			int end = start + charCount;
			// The last group runs to the end of the digest rather than 6 chars, since only 2
			// remain.
			if(i==5)
			{
				end = encodedMD5Str.length();
			}
			String item = encodedMD5Str.substring(i*charCount,end);
			if(encodedStr.length() == 0)
			{
				encodedStr = item;
			}
			else
			{
				encodedStr += "-" + item;
			}
		}
		encodedStr += "3C";		
		encodedStr = encodedStr.toUpperCase();	
		return encodedStr;
	}
	
	/**
	 * On return error[0] is 0 for HTTP 200, -1 for any other status, -2 for a protocol error, -3
	 * for an I/O error and -4 for anything else; the body is returned only when the status is 200,
	 * otherwise null. error needs length at least 1.
	 */
	static public String httpRequest(String url, int[] error)
	{     
		String strResult = null;     
		HttpGet httpRequest = new HttpGet(url);    

		try{         
			HttpClient httpclient = new DefaultHttpClient();         
			HttpResponse httpResponse = httpclient.execute(httpRequest);        
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{         
				strResult = EntityUtils.toString(httpResponse.getEntity());   
				error[0] = 0;
			} 
			else
			{             
				error[0] = -1;
			}     
		} 
		catch (ClientProtocolException e)
		{             
			error[0] = -2;
		}        
		catch (IOException e)
		{             
			error[0] = -3;
		}         
		catch (Exception e)
		{             
			error[0] = -4;
		}    
		return strResult;
	}   
	
	/**
	 * Key is the uppercase MD5 hex of key; the plaintext is UTF-16LE and the ciphertext is
	 * returned Base64 encoded, or null on any failure.
	 */
	static public String Encryption_EncodeString(String key, String stringValue)
	{
		String strEncodeString = null;
		String md5Key = md5(key).toUpperCase();
		try
		{
			byte[] stringBytes = stringValue.getBytes("UTF-16LE");
			// The 32 hex chars become 64 bytes in UTF-16LE, each char followed by a zero byte.
			byte[] md5UnicodeKey = md5Key.getBytes("UTF-16LE");
			byte[] md5UnicodeKey_32 = new byte[32];
			// Only the first 32 bytes are kept, which are the first 16 hex chars with their zero
			// bytes; Encryption_DecodeString and iniSecParames build the key the same way, so all
			// three must change together.
			System.arraycopy(md5UnicodeKey, 0, md5UnicodeKey_32, 0, 32);
			byte[] rtBytes = AESEncrypter.encrypt(md5UnicodeKey_32, stringBytes);
			strEncodeString = Base64.encodeToString(rtBytes, Base64.DEFAULT);			
		}
		catch (Exception e)
		{
		}
		return strEncodeString;
	}
	
	// Cuts UTF-16LE data at the first null character
	static public byte[] TrimZeroTail(byte[] stringBytes)
	{
		byte[] trimedArray = stringBytes;
		// Null or arrays shorter than one UTF-16 unit come back as the same reference, not a copy.
		if(stringBytes == null || stringBytes.length< 2)
			return trimedArray;
		int size = stringBytes.length / 2;
		int trimSize = stringBytes.length;
		for(int i =0;i<size;i++)
		{
			// Checks only aligned pairs: {0x41,0,0x42,0,0,0,0x43,0} stops at i=2, giving trimSize
			// 4 and the text "AB". With no null pair the whole array is copied, odd trailing byte
			// included.
			if(stringBytes[2*i]==0 && stringBytes[2*i+1]==0)
			{
				trimSize = 2*i;
				break;
			}
		}
		trimedArray = new byte[trimSize];
		System.arraycopy(stringBytes, 0, trimedArray, 0, trimSize);
		return trimedArray;
	}
	
	/**
	 * Base64 decoding runs before the try, so malformed Base64 throws to the caller, while
	 * failures in decryption or conversion return null.
	 */
	static public String Encryption_DecodeString(String key, String stringValue)
	{
		String rtStr = null;
		byte[] byteArray = Base64.decode(stringValue, Base64.DEFAULT);
		String s = md5(key).toUpperCase();
		try
		{
			byte[] md5UnicodeKey = s.getBytes("UTF-16LE");
			byte[] md5UnicodeKey_32 = new byte[32];
			System.arraycopy(md5UnicodeKey, 0, md5UnicodeKey_32, 0, 32);
			byte[] rtBytes = AESEncrypter.decrypt(md5UnicodeKey_32, byteArray); 
			// Decrypted plaintext may carry zero padding after the text; trimming at the first
			// null unit keeps it out of the string.
			rtBytes = TrimZeroTail(rtBytes);
			rtStr = new String(rtBytes, "UTF-16LE");
		}
		catch (Exception e)
		{
		}
		return rtStr;
	}
	
	
	// Decrypts a "_LB_" response into "key=value|..." pairs; returns 0 on success, 1 if ports are missing
	static public int ParseLoadBalanceInfo(String lbResponse, String webUrl,int[] portValues,String[] domain,String[] serverIP)
	{
		String password = "LB_PASSWORD_PLACEHOLDER";
		String trimedResponse = lbResponse;
		String lbHeadTag = "_LB_";
		// The tag is removed only when it is at the very start; otherwise the whole reply is
		// decrypted as given.
		if(lbResponse.indexOf(lbHeadTag)==0)
		{
			trimedResponse = lbResponse.substring(lbHeadTag.length(), lbResponse.length());
		}
		String response = Encryption_DecodeString(password,trimedResponse);
		

		StringTokenizer st = new StringTokenizer (response,"|");
		Hashtable<String,String> ht = new Hashtable<String,String>();
		while (st.hasMoreTokens())
		{
			String keyValues= st.nextToken();
			// Splitting on "=" means "a=b=c" yields key a and value b; an entry with no value is
			// dropped, and a repeated key keeps its last value.
			StringTokenizer subSt = new StringTokenizer(keyValues,"=");
			if(subSt.hasMoreTokens())
			{
				String key = subSt.nextToken();
				if(subSt.hasMoreTokens())
				{
					String value = subSt.nextToken();
					ht.put(key, value);
				}
			}
		}
		String vdpPortStr = ht.get("vp");
		// Both ports are required; a missing one returns 1 before any output array is written.
		if(vdpPortStr == null || vdpPortStr.length()==0)
			return 1;
		String webSecPortStr = ht.get("wp");
		if(webSecPortStr == null || webSecPortStr.length()==0)
			return 1;
		
		// serverIP[0] may end up null, while a missing domain becomes "".
		serverIP[0] = ht.get("vip");
		domain[0] = ht.get("dn");
		if(domain[0] == null)
			domain[0] = "";
		// For "vp=3389|wp=443|dn=corp" the result is portValues {3389, 443}, domain "corp",
		// serverIP null; a non-numeric port throws NumberFormatException to the caller.
		portValues[0]=new Integer(vdpPortStr);
		portValues[1]=new Integer(webSecPortStr);

		return 0;
	}
	
	/**
	 * Fills caller arrays in place: portValues needs length 2 on the load-balance path, 1
	 * otherwise, and domainAndServerIP needs length 2. On any request error they are left
	 * unchanged.
	 */
	static public void iniSecParames(String webUrl,int[] portValues,String[] domainAndServerIP)
	{
		int[] errorCode = new int[1];
		String response = httpRequest(webUrl, errorCode);
		// Non-zero codes also mean response is null, so returning here keeps the later string
		// calls from running on it.
		if(errorCode[0] != 0)
			return;
		if(response.indexOf("_LB_")==0)
		{
			String[] domain = new String[1];
			String[] serverIP = new String[1];
			// Domain and IP are copied out only on success, so a reply missing a port leaves
			// domainAndServerIP untouched.
			if(ParseLoadBalanceInfo(response, webUrl,portValues,domain,serverIP)==0)
			{
				domainAndServerIP[0] = domain[0];
				domainAndServerIP[1] = serverIP[0];
			}
			return;
		}
		// Otherwise the response holds a key, a "|"-separated encrypted byte stream and optionally the server IP
		StringTokenizer st = new StringTokenizer (response);
		String rtEncodedKey = "";
		if(st.hasMoreTokens())
			rtEncodedKey = st.nextToken();	
		
		String rtBinDataStreamStr =null;
		if(st.hasMoreTokens())
			rtBinDataStreamStr = st.nextToken();
		if(st.hasMoreTokens())
			domainAndServerIP[1] = st.nextToken();
		
		// Key is derived as uppercase(md5(uppercase(md5(rtEncodedKey)))) and then widened and cut
		// to 32 bytes below, like the other decoding paths.
		String md5Key = md5(rtEncodedKey);
		md5Key = md5(md5Key.toUpperCase());
		md5Key = md5Key.toUpperCase();
		
		// A first pass only counts the "|" tokens so the byte array can be sized before the second
		// pass fills it.
		StringTokenizer portEncocedInfo = new StringTokenizer (rtBinDataStreamStr,"|");
		int byteCount =0;
		while(portEncocedInfo.hasMoreTokens())
		{
			byteCount++;
			portEncocedInfo.nextToken();
		}
		byte[] portBinInfo = new byte[byteCount];
		int index = 0;
		portEncocedInfo = new StringTokenizer (rtBinDataStreamStr,"|");
		while(portEncocedInfo.hasMoreTokens())
		{
			String s = portEncocedInfo.nextToken();
			try
			{	
				int intValue  = Integer.valueOf(s);
				// Each token is kept as its low 8 bits, so 200 becomes 0xC8 and -3 becomes 0xFD;
				// tokens that are not numbers are skipped.
				byte btValue = (byte)(intValue & 0xff);	
				portBinInfo[index] = btValue;
				index++;
			}
			catch(NumberFormatException e)
			{
				continue;
			}
		}
		try
		{
			byte[] md5UnicodeKey = md5Key.getBytes("UTF-16LE");
			byte[] md5UnicodeKey_32 = new byte[32];
			System.arraycopy(md5UnicodeKey, 0, md5UnicodeKey_32, 0, 32);
			byte[] rtBytes = AESEncrypter.decrypt(md5UnicodeKey_32, portBinInfo); 
			// The port is stored little-endian in the first two bytes
			byte[] portByteValue = new byte[2];
			System.arraycopy(rtBytes, 0, portByteValue, 0, 2);	
			// Swapping the two bytes lets the big-endian readUnsignedShort read a little-endian
			// value: bytes 0x3D,0x0D become 0x0D,0x3D, which reads as 3389.
			byte tempByte = portByteValue[0];
			portByteValue[0] =portByteValue[1];
			portByteValue[1] = tempByte;
			ByteArrayInputStream bintput = new ByteArrayInputStream(portByteValue);
			portValues[0]= new DataInputStream(bintput).readUnsignedShort();
			// A domain is read only when more than the 2 port bytes plus one UTF-16 unit came
			// back.
			if(rtBytes.length>4)
			{
				// A null-terminated UTF-16LE domain name follows the port
				int byteBufferSize = rtBytes.length-2;
				int nameLength =0;
				for(int i =0;i<byteBufferSize/2;i++)
				{
					// Scans UTF-16 units from offset 2 and counts characters until a 00 00 pair or
					// the buffer end.
					if(rtBytes[i*2+2] == 0 && rtBytes[i*2+2+1]==0)
						break;
					else
						nameLength++;
				}
				byte[] domainUnicodeCharBuffer = new byte[nameLength*2];
				System.arraycopy(rtBytes, 2, domainUnicodeCharBuffer, 0, nameLength*2);
				domainAndServerIP[0] = new String(domainUnicodeCharBuffer,"UTF-16LE");		
			}		
		}
		catch(Exception e)
		{
			// Any failure is swallowed; portValues[0] may already be set when the domain step
			// fails.
			e.getMessage();
		}
		
	}
	
	public static String GetRandomPassword(int len)
	{
		// 62 symbols; SecureRandom picks each index uniformly from 0 to 61.
		String allCharArray = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
		
		SecureRandom r = new SecureRandom(); 
		String randomPassword = "";
		// A len of 0 or less returns an empty string.
		for(int i =0;i<len;i++)
		{
			int num = r.nextInt(allCharArray.length());
			randomPassword += allCharArray.substring(num, num+1);
		}
		
		return randomPassword;
	}
	
	public static void writeFileData(String fileName, byte[] dataStream) 
	 {
	     try 
	     {		    	 
	    	// Writes to app-private storage through the global activity, replacing any existing
	    	// file of that name; errors are only printed.
	    	FileOutputStream fout = TelvizaAty.gTelvizaAty.openFileOutput(fileName, Context.MODE_PRIVATE);
	        fout.write(dataStream);
	        fout.close();
	     } 
	     catch (Exception e)
	     {
	          e.printStackTrace();
	     }
	 }
	
	public static Bitmap getLoacalBitmap(String url)
	{
		Bitmap rt = null;
		try {
			// Reads by name from the same app-private storage that writeFileData uses, not from a
			// path; returns null if the file is missing or cannot be decoded.
			FileInputStream fis = TelvizaAty.gTelvizaAty.openFileInput(url);      

	        rt = BitmapFactory.decodeStream(fis);
	        try {
	        	fis.close();
	        } catch (IOException e) { }
	        
	        } 
		catch (FileNotFoundException e) 
	     {
	           rt = null;
	     }
	        return rt;
	    }
	
	   static boolean ISLanIP(String ipStr)
		{
			// Octets are stored in reverse, so ip[3] holds the first one and ip[2] the second.
			int ip[] = new int[4];   
			StringTokenizer st =new StringTokenizer(ipStr,"."); 
			int index =0;
			 while(st.hasMoreTokens())   
			 {  
			  String keyValues = st.nextToken();  
			  // A non-numeric part throws NumberFormatException; parts not supplied stay 0.
			  ip[3-index] = Integer.valueOf(keyValues); 
			  index++;
			  // Stops after 4 parts, so any extra parts are ignored.
			  if(index > ip.length-1)
				  break;
			 } 
			 
			 
			if(ip[3]==10 || (ip[3]==172 && ip[2]>=16 &&ip[2]<=31) || (ip[3]==192 && ip[2]==168)) 
			     return true;   
			 else
			     return false;		 
			
		}
	   
	   /**
	    * Returns 445 unless a port sits between the first ':' and the next '/' (or '\' when no '/'
	    * follows): "host:1445/share" gives 1445.
	    */
	   static int ParserSMBPort(String smbPath)
		{
			 int mySMBPort = 445;
			 int tagPos = smbPath.indexOf(":");
			 // A colon at index 0 or no colon keeps the default.
			 if(tagPos > 0)
			 {
				 String tempSMBPortPath = smbPath.substring(tagPos+1);
				 int subTagPos = tempSMBPortPath.indexOf("/");
				 // The backslash is tried only when no '/' follows the colon or it comes right
				 // after it.
				 if(subTagPos <= 0)
					 subTagPos = tempSMBPortPath.indexOf("\\");
				  
				 if(subTagPos >0)
				 {
					 mySMBPort = Integer.valueOf(tempSMBPortPath.substring(0, subTagPos));
				 }
			 }
			 
			 return mySMBPort;
		}	      
	   /**
	    * Empties the directory but keeps it: subfolders go through deleteDir, files are deleted
	    * directly, and the first failure returns false with the rest left in place. A missing path
	    * also returns false.
	    */
	   public static boolean deleteSubDir(String path)
	   {  
	       boolean success = true;  
	       File file = new File(path);  
	       if(file.exists())
	       {
		       File[] list = file.listFiles();  
		       if(list!=null)
		       {
			       int len = list.length;  
			       for(int i=0 ; i<len ; i++)
			       {  
			           if(list[i].isDirectory())
			           {  
			            boolean ret = deleteDir(list[i].getPath());  
			            if( !ret )  
			            {  
			                return false;  
			            }  
			           }  
			           else
			           {  
			               boolean ret = list[i].delete();  
			               if( !ret )  
			               {  
			                   return false;  
			               }              
			           }
			       }  
		       }
	       }
	       else
	       {
	    	   success =  false;
	       }
	       return  success;  
	   }  
	    
	   /**
	    * Deletes the tree depth first and then the folder itself; the first failure stops the loop
	    * and the folder is kept. The result of deleting the folder itself does not change the
	    * return value.
	    */
	   public static boolean deleteDir(String path)
	   {  
	       boolean success = true;  
	       File file = new File(path);  
	       if(file.exists())
	       {
		       File[] list = file.listFiles();  
		       if(list!=null)
		       {
			       int len = list.length;  
			       for(int i=0 ; i<len ; i++)
			       {  
			           if(list[i].isDirectory())
			           {  
			            boolean ret = deleteDir(list[i].getPath());  
			            if( !ret )  
			            {  
			                success =  false;  
			                break;
			            }  
			           }  
			           else
			           {  
			               boolean ret = list[i].delete();  
			               if( !ret )  
			               {  
			                  success =  false;  
			                  break;
			               }              
			           }
			       }  
		       }
	       }
	       else
	       {
	    	   success =  false;
	       }
	       if(success)
	       {
	    	   file.delete();
	       }
	       return  success;  
	   }
		public static String  convertBytesSizeToStr(long size)
		{
			String unitStr = "KB";
			// Sizes under 1 KB are shown as 1KB; 5,000,000 bytes gives 4882 KB, above 1024, so
			// 4MB. Each step truncates, and a value of exactly 1024 keeps the smaller unit.
			long fileSize =size/1024;
			if(fileSize<=0)
				fileSize = 1; 
			if(fileSize>1024)
			{
				fileSize = fileSize/1024;
				unitStr = "MB";
			}
			if(fileSize>1024)
			{
				fileSize = fileSize/1024;
				unitStr = "GB";
			}	
			String sizeStr = ""+fileSize;
			return (sizeStr+unitStr);
		}
		
		public static Bitmap loadImage(String path)
		{
			Bitmap bm = null;
			 BitmapFactory.Options bfOptions=new  BitmapFactory.Options();
			 bfOptions.inDither=false;
			 // Purgeable, shared-input decoding lets the system reclaim the pixels under memory
			 // pressure; the 32 KB buffer is scratch space for the decoder.
			 bfOptions.inPurgeable=true;
			 bfOptions.inInputShareable=true;
			 bfOptions.inTempStorage=new byte[32 * 1024];  
			 File file=new File(path);  
			 FileInputStream fs=null;
			 try
			 {
				 fs = new FileInputStream(file);
			 }
			 catch (FileNotFoundException e)
			 {
			 		e.printStackTrace();
			 }
			 try
			  {
			     // Returns null when the file is missing or cannot be decoded; the stream is
			     // closed in every case.
			     if(fs!=null) bm=BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
			  } catch (IOException e)
			{
			    e.printStackTrace();
			} finally
			{
			     if(fs!=null)
			     {
			         try
			         {
			              fs.close();
			         } catch (IOException e)
			         {
			              e.printStackTrace();
			         }
			     }
			}
			 return bm;
		}
		
		public static int getBmpOrientation(String imagePath)
		{
			ExifInterface exif = null;
			try
			{
				exif = new ExifInterface(imagePath);
			} catch (IOException e)
			{
			}
			int degree = 0;   
			if (exif != null)
			{  
			    int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,  
			            ExifInterface.ORIENTATION_UNDEFINED);
			    // Only the three pure rotations map to degrees; normal, undefined, mirrored tags
			    // and unreadable files all give 0.
			    switch (ori)
			    {  
			    case ExifInterface.ORIENTATION_ROTATE_180:  
			        degree = 180;  
			        break; 
			    case ExifInterface.ORIENTATION_ROTATE_90:  
			        degree = 90;  
			        break;  
			    case ExifInterface.ORIENTATION_ROTATE_270:  
			        degree = 270;  
			        break;  
			    }  
			}
			return degree;
		}
		
		/**
		 * Returns the text after the last dot ("a.JPG" gives "JPG"), but the input unchanged when
		 * there is no dot or it ends in one ("photo" gives "photo").
		 */
		public static String getExtensionName(String filename)
		{  
		    if ((filename!=null) && (filename.length() > 0))
		    {  
		        int dot = filename.lastIndexOf('.');  
		        if((dot >-1) && (dot < (filename.length()-1)))
		        {  
		            return filename.substring(dot+1);
		        }  
		    }  
		    return filename;  
		}
		
		public static String getFileName(String pathandname)
		{
			// Returns null for a path with no '/', so callers must pass a path with a folder part.
			int start = pathandname.lastIndexOf("/");
			if(start != -1)
				return pathandname.substring(start+1); 
			else 
				return null; 
		}

		/**
		 * Returns null when no rotation is needed, otherwise the path of a rotated copy in a temp
		 * folder on external storage; the source file is left as it is.
		 */
		public static String RotateToNormal(String imagePath)
		{
			int bitmapDegree = getBmpOrientation(imagePath);
			if(bitmapDegree==0)
				return null;
			String fileName = getFileName(imagePath); 
			Matrix m = new Matrix(); 
			m.postRotate(bitmapDegree);
			Bitmap bitmap = loadImage(imagePath);	         
			// Rotation is applied while copying, with filtering, so the result has swapped width
			// and height for 90 and 270.
			Bitmap roatedBt = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), m, true);    
			bitmap.recycle();
			String fileExtName = getExtensionName(imagePath);
			String sdCardPath = Environment.getExternalStorageDirectory().getPath();
			String folderPath = sdCardPath +"/" + WHExplorerAty.winfoxExplorerCacheFold;
			File rootFolder = new File(folderPath);
			if(!rootFolder.exists())
				rootFolder.mkdir();
			folderPath = folderPath +"/" +"rotateTempPath";
			File rootFolder1 = new File(folderPath);
			if(!rootFolder1.exists())
				rootFolder1.mkdir();
			File f = new File(folderPath, fileName);
			// A copy left from an earlier call with the same file name is replaced.
			if (f.exists())
			{
			    f.delete();
			}
			try
			{
			    FileOutputStream out = new FileOutputStream(f);
			    // JPEG for jpg or jpeg in any case, PNG for everything else; PNG ignores the
			    // quality of 90.
			    Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			    if(fileExtName.equalsIgnoreCase("jpg"))
			    {
			    	format = Bitmap.CompressFormat.JPEG;
			    }
			    else if(fileExtName.equalsIgnoreCase("png"))
			    {
			    	format = Bitmap.CompressFormat.PNG;
			    }
			    else if(fileExtName.equalsIgnoreCase("jpeg"))
			    {
			    	format = Bitmap.CompressFormat.JPEG;
			    }		    	
			    roatedBt.compress(format, 90, out);
			    out.flush();
			    out.close();
			}
			catch (FileNotFoundException e)
			 {
			    roatedBt.recycle();
			    e.printStackTrace();
			    return null;
			}
			catch (IOException e)
			{
			    roatedBt.recycle();
			    e.printStackTrace();
			    return null;
			}
			roatedBt.recycle();
			String afterRotateFilePath = folderPath+"/"+fileName;
			return afterRotateFilePath;
		}

		
		/**
		 * Always JPEG at quality 100 whatever the path's extension; the stream is flushed and
		 * closed only if compress reports success.
		 */
		public static void saveBitmap(Bitmap bitmap,String filePath) throws IOException{
			File file = new File(filePath);
			try
			{
				FileOutputStream	out = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) 
						{
						out.flush();
						out.close();
						}
				
			}
			catch (FileNotFoundException e) 
					{
					e.printStackTrace();
					}
			catch (IOException e) 
				{ 
				e.printStackTrace(); 
				}
		}
		
		// Images larger than the limits are downscaled, rotated by their EXIF orientation and written back
		public static boolean adjustImageDirection(String srcImagePath)
		{			
			// Images within 1920x1080 return before any change, even when their EXIF orientation
			// is not 0.
			float maxWidth  = 1920;
			float maxHeight = 1080;
			int orientation = 0;
			try
			{
				 orientation = getBmpOrientation(srcImagePath);
			}
			catch(Exception e)
			{
				if(orientation == 0)
					return true;
			}
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decoding bounds only reads the dimensions without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcImagePath, opts);
			int outWidth = opts.outWidth;
			int outHeight = opts.outHeight;	
			if(outWidth <= maxWidth&&outHeight <= maxHeight)
				return true;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Sample size comes from ImgBrowserAty.computeSampleSize with these bounds and a
			// budget of 800*1024, and comp then shrinks the result further.
			options.inSampleSize = ImgBrowserAty.computeSampleSize(opts, -1, 800*1024);
			Bitmap bitmap = BitmapFactory.decodeFile(srcImagePath, options);
			Bitmap compressedBmp  = comp(bitmap);
			
			
			try
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				 outWidth = compressedBmp.getWidth();
				 outHeight = compressedBmp.getHeight();	
				
				Bitmap newBt = Bitmap.createBitmap(compressedBmp, 0,0,outWidth,outHeight, matrix, true);
				
				File myFixedFile = new File(srcImagePath);
				// Overwrites the source file as a JPEG at quality 90, whatever its original
				// format; write errors are swallowed and true is still returned.
				BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(myFixedFile));
				newBt.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			    bos.close();	
			    newBt.recycle();
			}
			catch(IOException e)
			{
				
			}
	
			compressedBmp.recycle();
			bitmap.recycle();
			
			return true;
		}

		
		 /**
		  * Re-encodes to JPEG at quality 90, or 50 when that exceeds 300 KB, then decodes the
		  * bytes again with a sample size.
		  */
		 private static Bitmap comp(Bitmap image) 
		    {
			 	float maxWidth  = 1024;
				float maxHeight = 768;
				float maxSize   = 300;
				
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();						
		        image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		        if(baos.toByteArray().length / 1024>maxSize)
		        {
		        	baos.reset();
		        	image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		        }
		        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		        BitmapFactory.Options newOpts = new BitmapFactory.Options();
		        newOpts.inJustDecodeBounds = true;
		        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		        newOpts.inJustDecodeBounds = false;
		        int w = newOpts.outWidth;
		        int h = newOpts.outHeight;
		        // hh holds maxWidth and ww holds maxHeight, so landscape images are measured
		        // against 768 and portrait ones against 1024.
		        float hh = maxWidth;
		        float ww = maxHeight;
		        newOpts.inSampleSize = 1;
		        if (w > h && w > ww) 
		        {
		                 // 3000x2000 gives 3000/768 = 3.9, truncated to 3; square images take
		                 // neither branch and keep 1.
		                 newOpts.inSampleSize = (int) (newOpts.outWidth / ww);
		        } 
		        else if (w < h && h > hh) 
		        {
		                 newOpts.inSampleSize = (int) (newOpts.outHeight / hh);
		        }
		        if (newOpts.inSampleSize <= 0)  
		            newOpts.inSampleSize = 1;

		        // The first stream was read by the bounds decode, so a fresh one is needed for the
		        // real decode.
		        isBm = new ByteArrayInputStream(baos.toByteArray());
		        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		        return bitmap;
		    }

		    /**
		     * Lowers JPEG quality by 10 per pass until the encoding is at most 500 KB; the first
		     * pass encodes at 100 again, then 90, 80 and so on.
		     */
		    private static Bitmap compressImage(Bitmap image) {
		        int maxImgaeSize = 500;

		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		        int options = 100;
		        while (baos.toByteArray().length / 1024 > maxImgaeSize) {
		            baos.reset();
		            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		            options -= 10;
		        }
		        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		        return bitmap;
		    }
};
