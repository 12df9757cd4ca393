/*
 * Implements a virtual channel named THRdp, with MCS id 1007, that links the remote session to the
 * Android UI through a native library. Each incoming packet is copied from its current position to
 * its end into a byte array and handed to nativeCMDProcess. Outgoing bytes go out through
 * SendDataToServer unless the desktop canvas reports that it is closed. Most public methods
 * forward data to static UI singletons such as WHDesktopCanvas.gSofthubCanvas,
 * WHLocalVDesktop.whLocalVDesktop, WHAppListAty.appListAty and WHApplication.myApplication, so
 * those must be set before the methods run. XML payloads for folders and virtual-disk storage are
 * decoded here as UTF-16LE with an XmlPullParser.
 */
package com.telviza.softhub;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.android.Utils;
import com.telviza.android.WHAppListAty;
import com.telviza.android.WHDesktopCanvas;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;
import com.telviza.android.WHLocalVDesktop;
import com.telviza.android.WHSMBMgr;
import com.telviza.android.TelvizaAty;
import com.telviza.rdp.RdesktopException;
import com.telviza.rdp.RdpPacket;
import com.telviza.rdp.RdpPacket_Localised;
import com.telviza.rdp.crypto.CryptoException;
import com.telviza.rdp.rdp5.VChannel;
import com.telviza.smb.WHExplorerItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SHChannel - The SoftHub channel implementation
 */
public class SHChannel extends VChannel 
{
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that constructs the
	 * channel. InfoDebug posts to it.
	 */
	public Handler   handler = new Handler();
	/**
	 * Holds the last text built by InfoDebug, for example "3 100 200".
	 */
	String msg = null;
	/**
	 * Runnable with an empty body; posting it only queues a no-op on the handler's thread.
	 */
	private Runnable InfoDebug = new Runnable() {

		@Override
		public void run() {
		}
	};

	/**
	 * Constructor
	 * @param name channel name
	 * @param flags channel flags
	 */
    public SHChannel(String name, int flags) {
       // Stores a fixed flag word in the inherited flags field, and flags() returns it.
       this.flags=-1073741824;
       // Fixes the channel's MCS id at 1007.
       set_mcs_id(1007);
    }	
    
    @Override
    public String name()
    {
    	// Returns a constant name on every call rather than a stored one.
    	return "THRdp";
    }
    
    @Override
    public int flags()
    {
    	return flags;
    }
    
	/**
	 * Release resources - the channel is about to be closed down
	 */
    @Override
    public void release() 
    {    	
    }    
    
    /**
     * FoldLocalVirtualizationInfoToArray
     * @param foldXMLString fold local virtual disk information
     * @return ArrayList<WHExplorerItem> fold data
     */
    public  static ArrayList<WHExplorerItem> FoldLocalVirtualizationInfoToArray(String foldXMLString)
    {
    	// Encodes as UTF-16LE because the byte[] overload tells the parser that its input is
    	// UTF-16LE; any other encoding would be misread.
    	byte[] pBuffer = foldXMLString.getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
    	return FoldLocalVirtualizationInfoToArray(pBuffer);
    }
    /**
     * FoldLocalVirtualizationInfoToArray
     * @param pBuffer fold local virtual disk information
     * @return ArrayList<WHExplorerItem> fold info
     */
    public  static ArrayList<WHExplorerItem>  FoldLocalVirtualizationInfoToArray(byte[] pBuffer)
	{ 
		// Results build up here. On a parse or I/O error the items built so far are returned, so a
		// truncated document yields a partial list instead of an exception.
		ArrayList<WHExplorerItem> itemArray = new ArrayList<WHExplorerItem>();
    	// This is the item being filled. Each <i> start tag replaces it, and the child tags that
    	// follow (n, p, intp, t, act, pwd, dn, pv, uvdr, uar) write into it until the next <i>.
    	WHExplorerItem curItem = null;
		XmlPullParser parser = Xml.newPullParser(); 
		// This flag is never set to true in this method, so the loop ends only at END_DOCUMENT or
		// on an exception.
		boolean exitFlg=false;
		ByteArrayInputStream is=new ByteArrayInputStream(pBuffer);
		try 
		{
			String 	text = null;
		    parser.setInput(is, "UTF-16LE");
			int eventType = parser.getEventType();			
			while (exitFlg == false && eventType != XmlPullParser.END_DOCUMENT)
			{ 
		      switch (eventType)
		      { 
		    	  case XmlPullParser.START_TAG: 
		    		  if (parser.getName().equals("i"))
		    		  {
		    			  // The new item is appended at once, so it is in the list even if none of
		    			  // its child tags follow.
		    			  curItem = new WHExplorerItem(); 
		    			  itemArray.add(curItem);
		    			  // next() has already advanced the parser here, so the continue skips the
		    			  // shared next() at the bottom of the loop; otherwise the event after <i>
		    			  // would be passed over.
		    			  eventType = parser.next(); //move to content tag
		    			  continue;
		    		  }
		    		  else if(parser.getName().equals("n")) 
		    		  {
		    			  // Each field tag steps the parser onto the element's text. An empty
		    			  // element lands on END_TAG instead, whose getText() is null, so the
		    			  // field receives null.
		    			  eventType = parser.next(); 
						  text = parser.getText();
		    			  curItem.title = text;
		    		  }
		    		  else if(parser.getName().equals("p")) 
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
		    			  curItem.resPath = text;
		    		  }
		    		  else if(parser.getName().equals("intp")) 
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
		    			  curItem.resInternetPath = text;
		    		  }
		    		  else if(parser.getName().equals("t")) 
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
						  // Integer.valueOf throws NumberFormatException for non-numeric or null
						  // text. The same holds for pv, uvdr and uar, and the exception is not
						  // caught by this method.
						  curItem.authType = Integer.valueOf(text);
		    		  }
		    		  else if(parser.getName().equals("act")) 
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
		    			  curItem.account = text;
		    		  }
		    		  else if(parser.getName().equals("pwd")) 
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
		    			  // The password text passes through Utils.Encryption_DecodeString with a
		    			  // fixed key string before it is stored on the item.
		    			  curItem.password = Utils.Encryption_DecodeString("ENCRYPTION_KEY_PLACEHOLDER", text);
		    		  }	
		    		  else if(parser.getName().equals("dn")) 
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
		    			  curItem.domainName = text;
		    		  }	
		    		  else if(parser.getName().equals("pv")) 
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
		    			  curItem.privilege = Integer.valueOf(text);
		    		  }	
		    		  else if(parser.getName().equals("uvdr")) 
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
		    			  curItem.isUserVirtualDiskRoot = Integer.valueOf(text);
		    		  }	
		    		  else if(parser.getName().equals("uar")) 
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
		    			  curItem.isUserAccountRoot = Integer.valueOf(text);
		    		  }
		    		  
		    		// End tags, text and all other events fall through to the shared next() below.
		    		break;
		      }
		      
		      // exitFlg is always false at this point, so every pass advances the parser exactly
		      // once here.
		      if (exitFlg == false)
		      {
		    	  eventType = parser.next(); 
		      }
		    } 							
		}
		catch (XmlPullParserException e) 
		{
			// Errors are only logged; parsing stops and the partial list is returned.
			Log.v("xml exception", e.getMessage());
		} 
		catch (IOException e) 
		{
			Log.v("xml exception", e.getMessage()); 
		}
		return itemArray;
	}  
    
    /**
     * FoldLocalVirtualizationInfo
     * @param pBuffer pBuffer
     */
    public void FoldLocalVirtualizationInfo(byte[] pBuffer)
    {
    	// Parses the folder list and hands it to the explorer activity; WHExplorerAty.explorerAty
    	// must already exist.
    	ArrayList<WHExplorerItem> itemArray = FoldLocalVirtualizationInfoToArray(pBuffer);
    	WHExplorerAty.explorerAty.FoldLocalVirtualizationInfoNotify(itemArray);
    }

    /**
     * OpenShortcutOnClientEndResponse
     * @param rtCode rtCode
     * @param itemID itemID
     * @param resType resType
     * @param pBuffer pBuffer
     */
    public void OpenShortcutOnClientEndResponse(int rtCode, int itemID, int resType, byte[] pBuffer)
    {
    	// Passes the response unchanged to the SMB manager singleton.
    	WHSMBMgr.mySMBMgr.OpenShortcutOnClientEndResponse(rtCode, itemID, resType, pBuffer);
    }
    
    /**
     * EnablePrivateDiskStorage
     * @param privateDiskStorageXML privateDiskStorageXML
     */
    public static void EnablePrivateDiskStorage(String privateDiskStorageXML)
    {
    	// Encodes the String as UTF-16LE to match the parser in
    	// EnableOpenLocalVirtualDesktop(byte[], Hashtable).
    	byte[] pBuffer = privateDiskStorageXML.getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
    	Hashtable<String, String> values = new Hashtable<String, String>();
    	EnableOpenLocalVirtualDesktop(pBuffer, values);
    	// The helper stores privilege exactly when it read a <url>, so a missing key means no
    	// storage location was given and nothing is enabled.
    	if (!values.containsKey("privilege"))
    	{
    		return;
    	}
		// Keys the helper left out because their tags were absent come back as null here.
		String VirtualDesktopStorageIP            = values.get("VirtualDesktopStorageIP");
		String localVirtualDesktopStorageInternetIP = values.get("localVirtualDesktopStorageInternetIP");		
		
		String VirtualDesktopUserName             = values.get("VirtualDesktopUserName");
		String VirtualDesktopPassword             = values.get("VirtualDesktopPassword");
		// The helper stores privilege only as String.valueOf of an int, so this parse cannot fail.
		int    privilege                          = Integer.valueOf(values.get("privilege"));
		
		WHExplorerAty.explorerAty.
			EnableOpenLocalVirtualDesktop(VirtualDesktopStorageIP, localVirtualDesktopStorageInternetIP, 
										  VirtualDesktopUserName, VirtualDesktopPassword, privilege);

	}
	
	/**
	 * EnableOpenLocalVirtualDesktop
	 * @param pBuffer pBuffer
	 * @param values values
	 */
	public static void EnableOpenLocalVirtualDesktop(byte[] pBuffer, Hashtable<String, String> values)
	{
		/*
		 <r>
		  <url>\\10.0.0.1\share\vdisk\</url>
		  <userName></userName>
		  <netpwd></netpwd>
		  <intUrl></intUrl>
		  <pv></pv>
		</r>
		 */
		if (pBuffer == null || pBuffer.length == 0)
		{
			// Null or empty input leaves values untouched, which callers read as no storage
			// information.
			return;
		}
		XmlPullParser parser = Xml.newPullParser(); 
		ByteArrayInputStream is=new ByteArrayInputStream(pBuffer);
		// This flag is set on </r>, so parsing stops at the end of the root element instead of
		// reading on to END_DOCUMENT.
		boolean exitFlg = false;
		String text = null;
		String VirtualDesktopStorageIP=null;
		String localVirtualDesktopStorageInternetIP = null;		
		
		String VirtualDesktopUserName=null;
		String VirtualDesktopPassword=null;
		// Stays 0 when no <pv> tag appears.
		int    privilege = 0;
		int eventType = XmlPullParser.START_DOCUMENT;
		try 
		{
			parser.setInput(is, "UTF-16LE");
			eventType = parser.getEventType();			
			while (exitFlg == false && eventType != XmlPullParser.END_DOCUMENT)
			{ 
		      switch (eventType)
		      { 
		    	  case XmlPullParser.START_TAG: 
		    		  if (parser.getName().equals("r"))
		    		  {
		    			  // On <r> the parser moves one event forward here, in addition to the
		    			  // shared next() at the bottom of the loop.
		    			  eventType = parser.next(); //move to content tag
		    		  }
		    		  else if(parser.getName().equals("url")) 
		    		  {
		    			  // Each field tag steps onto its text. An empty element yields END_TAG
		    			  // and null text, which leaves the variable null.
		    			  eventType = parser.next(); 
						  text = parser.getText();
						  VirtualDesktopStorageIP = text;
		    		  }
		    		  else if(parser.getName().equals("userName"))
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
						  VirtualDesktopUserName = text;
		    		  }
		    		  else if(parser.getName().equals("netpwd"))
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
						  VirtualDesktopPassword = text;
		    		  }
		    		  else if(parser.getName().equals("intUrl"))
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
						  localVirtualDesktopStorageInternetIP = text;
		    		  }
		    		  else if(parser.getName().equals("pv"))
		    		  {
		    			  eventType = parser.next(); 
						  text = parser.getText();
						  // Non-numeric <pv> text throws NumberFormatException, which the catch
						  // blocks below do not handle.
						  privilege = Integer.valueOf(text);
		    		  }		    		  
		    		break;	

		    	  case XmlPullParser.END_TAG: 
		    		  if (parser.getName().equals("r"))
		    		  {
		    			  // Ends the loop without another next(), so nothing after </r> is parsed.
		    			  exitFlg = true;
		    		  }
		    		  break;
		      }
		      
		      if (exitFlg == false)
		      {
		    	  eventType = parser.next(); 
		      }
		    } 							
		}
		catch (XmlPullParserException e) 
		{
		} 
		catch (IOException e) 
		{
		}
		
		// Results are stored only when a url was read, and Hashtable rejects null values, hence
		// the checks on the optional fields. For example, <url> and <pv>2</pv> without <userName>
		// give only the keys VirtualDesktopStorageIP and privilege "2". Values read before a
		// swallowed parse error are still stored.
		if (VirtualDesktopStorageIP != null)
		{
			values.put("VirtualDesktopStorageIP", VirtualDesktopStorageIP);
			if (localVirtualDesktopStorageInternetIP != null)
			{
				values.put("localVirtualDesktopStorageInternetIP", localVirtualDesktopStorageInternetIP);
			}
			if (VirtualDesktopUserName != null)
			{
				values.put("VirtualDesktopUserName", VirtualDesktopUserName);
			}
			if (VirtualDesktopPassword != null)
			{
				values.put("VirtualDesktopPassword", VirtualDesktopPassword);
			}
			// privilege is always written together with the url, as "0" if <pv> was missing;
			// callers use this key as the success marker.
			values.put("privilege", String.valueOf(privilege));
		}
	}
	
    /**
     * EnableOpenLocalVirtualDesktop
     * @param pBuffer pBuffer
     */
    public void EnableOpenLocalVirtualDesktop(byte[] pBuffer)
    {
		// Follows the same flow as EnablePrivateDiskStorage but starts from raw UTF-16LE bytes;
		// the static helper repeats this empty check.
		if (pBuffer == null || pBuffer.length == 0)
		{
			return;
		}
		
		Hashtable<String, String> values = new Hashtable<String, String>();
    	EnableOpenLocalVirtualDesktop(pBuffer, values);
    	// No privilege key means no <url> was parsed, so the explorer is not notified.
    	if (!values.containsKey("privilege"))
    	{
    		return;
    	}
		String VirtualDesktopStorageIP            = values.get("VirtualDesktopStorageIP");
		String localVirtualDesktopStorageInternetIP = values.get("localVirtualDesktopStorageInternetIP");		
		
		String VirtualDesktopUserName             = values.get("VirtualDesktopUserName");
		String VirtualDesktopPassword             = values.get("VirtualDesktopPassword");
		int    privilege                          = Integer.valueOf(values.get("privilege"));
		
		WHExplorerAty.explorerAty.
			EnableOpenLocalVirtualDesktop(VirtualDesktopStorageIP, localVirtualDesktopStorageInternetIP, 
										  VirtualDesktopUserName, VirtualDesktopPassword, privilege);
    	
	}
	
	/**
     * SendDataToServer
     * @param pBuffer pBuffer
     * @return The return value below:<BR>
     * 0: Success<BR>
     * -1:Failed because connection had been closed.
     * @throws RdesktopException RdesktopException
     * @throws IOException IOException
     * @throws CryptoException CryptoException
     */
    public int SendDataToServer(byte[] pBuffer) throws RdesktopException, IOException, CryptoException
    {
		int rtCode = 0;
		// When the canvas is closed the method returns -1 and sends nothing.
		// WHDesktopCanvas.gSofthubCanvas must be non-null.
		if(WHDesktopCanvas.gSofthubCanvas.IsClosed())
		{
			rtCode = -1;
		}
		else
		{
		
			// The packet is sized exactly to the payload; a 12-byte buffer gives a 12-byte packet.
			RdpPacket_Localised data = new RdpPacket_Localised(pBuffer.length);
			data.copyFromByteArray(pBuffer, 0, 0, pBuffer.length);		
			// The position is moved past the copied bytes before markEnd, so the end mark is taken
			// after the payload.
			data.incrementPosition(pBuffer.length);
			data.markEnd();
			// Exceptions from send_packet propagate to the caller; rtCode stays 0 only when it
			// returns normally.
			send_packet(data);
		}
		return rtCode;
    }

    /**
     * KeepAlive
     */
    public void KeepAlive() 
    { 
    }
    /**
     * InvalidVersionNotify
     * @param serverMajorVer serverMajorVer
     * @param serverMinorVer serverMinorVer
     * @param clientMajorVer clientMajorVer
     * @param clientMinorVer clientMinorVer
     */
    public  void InvalidVersionNotify(int serverMajorVer, int serverMinorVer, int clientMajorVer, int clientMinorVer)
    {
		// Shows a fixed protocol-error message from resources, whatever version numbers arrive.
		WHDesktopCanvas.gSofthubCanvas.SetSofthubErrorMsg(WHDesktopCanvas.gSofthubCanvas.getContext().getString(R.string.vdpProtocolError));   
    }
    /**
     * ServerDesktopOpen
     * @param flg flg
     */
    public void ServerDesktopOpen(int flg)
    {
    	// Forwards the flag unchanged to the desktop canvas.
    	WHDesktopCanvas.gSofthubCanvas.serverDesktopOpen(flg);
    }
    
    public void SetDisconnectedFlg(int flg)
    {
    	// Forwards the flag to the remote desktop canvas manager held by the application.
    	WHApplication.myApplication.remoteDesktopCanvasMgr.SetDisconnectedFlg(flg);
    }
    
    public void SetCursorPosition(int cursorPos_x, int cursorPos_y)
    {
    	// Stores the remote cursor position in static WHGlobal fields shared across the app.
    	WHGlobal.remoteCursorX = cursorPos_x;
    	WHGlobal.remoteCursorY = cursorPos_y;
    }

    public void CreateResourceIcons(ResourceIcon[] resourceIconArray)
    {
    	// Image ids are grouped by iconType: 1 for shortcut, 2 for program and 3 for doc node, as
    	// in ResourceIcon. Other types still get a file but join no list.
    	ArrayList<Integer> shortcutIconIdArray = new ArrayList<Integer>();
    	ArrayList<Integer> docNodeIconIdArray  = new ArrayList<Integer>();
    	ArrayList<Integer> programIconIdArray  = new ArrayList<Integer>();
    	
    	for(int i=0;i<resourceIconArray.length;i++) 
    	{
    		ResourceIcon item = resourceIconArray[i];
    		if(item.iconType == 1)
    		{
    			shortcutIconIdArray.add(new Integer(item.imageId));
    		}
    		else if(item.iconType == 3)
    		{
    			docNodeIconIdArray.add(new Integer(item.imageId));
    		}
    		else if(item.iconType == 2)
    		{
    			programIconIdArray.add(new Integer(item.imageId));
    		}
    		
    		// Every icon is written to a file named from its type and id; iconType 2 with imageId
    		// 15 gives winfoxResIcon_2_15.ico.
    		String iconFileName = String.format("winfoxResIcon_%d_%d.ico",item.iconType,item.imageId);
    		Utils.writeFileData(iconFileName, item.imgData);
    	}
    	
    	// The refresh calls run only after the loop has written all the files, so each listed id
    	// already has its file.
    	WHLocalVDesktop.whLocalVDesktop.UpdateShortcutsIcons(shortcutIconIdArray);
    	WHLocalVDesktop.whLocalVDesktop.UpdateDocNodesIcons(docNodeIconIdArray);
    	
    	WHAppListAty.appListAty.UpdateProgramIcons(programIconIdArray);
    }
    
    public void CreateApplications(ApplicationItem[] applicationItemArray)
    {
    	 // Marks initialisation complete with code 1 and signals system readiness before the
    	 // application list is handed over. ServerProgressNotify runs the same pair for progress
    	 // id 1.
    	 WHDesktopCanvas.gSofthubCanvas.telvizaIniCompleted(1);
    	 WHApplication.myApplication.SystemIsReady();    	 
    	 WHAppListAty.appListAty.CreateApplications(applicationItemArray);
    }
    
    public void CreateResourceCatalogs(CatalogItem[] catalogItemArray)
    {
    	// Forwards the catalogs to the application list activity, which must already exist.
    	WHAppListAty.appListAty.CreateResourceCatalogs(catalogItemArray);
    }
    
    public void CreateDocNodes(LocalDesktopDocNode[] docNodeItemArray)
    {
    	// Forwards the doc nodes to the local virtual desktop singleton.
    	WHLocalVDesktop.whLocalVDesktop.CreateDocNodes(docNodeItemArray);
    }

	public void BuildDefaultOpenMethodInfo(OpenMethodInfoItem[] openMethodInfoItemArray)
	{
		// Forwards the default open-method entries to the application object.
		WHApplication.myApplication.BuildOpenMethodDefaultInfo(openMethodInfoItemArray);
	}
    
	public void BuildOpenMethodProgramInfo(OpenMethodProgramItem[] openMethodProgramItemArray)
	{
		WHApplication.myApplication.BuildOpenMethodProgramInfo(openMethodProgramItemArray);
	}
	
    public void CreateShortcuts(LocalDesktopShortcut[] shortcutItemArray)
    {
    	// Forwards the shortcuts to the local virtual desktop singleton.
    	WHLocalVDesktop.whLocalVDesktop.CreateShortcuts(shortcutItemArray);
    }

	/**
	 * InfoDebug
	 * @param windowCount windowCount
	 * @param cursorPos_x cursorPos_x
	 * @param cursorPos_y cursorPos_y
	 */
	public void InfoDebug(int windowCount, int cursorPos_x, int cursorPos_y)
	{
		// Posts the empty runnable, then writes the three numbers into msg separated by spaces; 3,
		// 100 and 200 give "3 100 200".
		handler.post(InfoDebug);
		String errorMsgString = String.valueOf(windowCount);
		errorMsgString += " ";
		errorMsgString += String.valueOf(cursorPos_x);
		errorMsgString += " ";
		errorMsgString += String.valueOf(cursorPos_y);
		msg = errorMsgString;
	}
	
	public void ClipWindow(int[] wininfoArray) 
	{
		// Unlike most forwarding methods here, this one tolerates a missing canvas and then does
		// nothing.
		if(WHDesktopCanvas.gSofthubCanvas != null)
		{
			// Initialisation completion is signalled with code 1 before the clip data is applied.
			WHDesktopCanvas.gSofthubCanvas.telvizaIniCompleted(1);
			WHDesktopCanvas.gSofthubCanvas.ClipWindow(wininfoArray);
		}
	}
	
	public void ClientDeviceIDValidating()
	{
		// Shows a fixed invalid-device-ID message from resources.
		WHDesktopCanvas.gSofthubCanvas.SetSofthubErrorMsg(WHDesktopCanvas.gSofthubCanvas.getContext().getString(R.string.invalidDeiveIDError));
	}
	
    public void ServerProgressNotify(int grogressID)
    {
    	// Only progress id 1 has an effect; every other id is ignored.
    	switch(grogressID)
    	{
			case 1:
				WHDesktopCanvas.gSofthubCanvas.telvizaIniCompleted(1);
				WHApplication.myApplication.SystemIsReady();
				break;
				
			default:
				break;
    	}
    }
    
    public void MessageNotiy(int msgType)
    {
    }
    
    public void DeleteShortcutNotifyFromServer(int shortcutID)
    {
    	// Forwards the deleted shortcut id to the local virtual desktop.
    	WHLocalVDesktop.whLocalVDesktop.DeleteShortcutNotifyFromServer(shortcutID);
    }
	
    public byte[] GetDeviceID()
    {
		TelephonyManager m = (TelephonyManager)
  	                       TelvizaAty.gTelvizaAty.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		
  	    // The device ID comes from a Utils helper given the activity's base context, so
  	    // TelvizaAty.gTelvizaAty must be set.
  	    String deviceId = Utils.getTrunhooDeviceID(TelvizaAty.gTelvizaAty.getBaseContext());
  	    byte[] strbytes_temp = (byte[])null;
  	    try 
  	    {
			// Every Java platform supports UTF-16LE, so the catch that leaves null is not expected
			// to run.
			strbytes_temp = deviceId.getBytes("UTF-16LE");
		} 
  	    catch (UnsupportedEncodingException e) 
		{
		}
    	return strbytes_temp;
    }
    
    @Override
    public void process(RdpPacket inPacket)
    		throws RdesktopException, IOException, CryptoException 
    {
		// Copies only the unread part of the packet, from the current position to the end;
		// position 8 and end 40 give a 32-byte array.
		byte[] packetStream = new byte[inPacket.getEnd() - inPacket.getPosition()];
		inPacket.copyToByteArray(packetStream, 0, inPacket.getPosition(), packetStream.length);
		// All command parsing happens in the native library.
		nativeCMDProcess(packetStream);
    }
    
	public void CopyToVDesktopRequest(int requestSessionID)
	{
		// The session id is stored globally whether or not a drag starts below.
		WHGlobal.copyToVDesktopRequestSessionID = requestSessionID;

		// This is a reference comparison: the drag starts only when the local virtual desktop is
		// the current activity.
		if(WHGlobal.currentActiveActivity == WHLocalVDesktop.whLocalVDesktop)
		{
			//初始化资源拖动状态
			WHLocalVDesktop.whLocalVDesktop.startRemoteResDrag(0, 0);
		}
	}

	public void VirtualTaskbarInfoNotify(int virtualTaskbarAlign, int showFlg)
	{
		// Forwards the alignment and show flag to the desktop canvas.
		WHDesktopCanvas.gSofthubCanvas.setVirtualTaskbarInfo(virtualTaskbarAlign, showFlg);
	}
	
	public void OpenRemoteTaskbar()
	{
		// Delegates directly to the native method.
		nativeUIOpenRemoteTaskbar();
	}
	
	public void OpenSoftKeyboard(int openFlg)
	{
		// Posts a keyboard-open request through the remote desktop canvas manager.
		WHApplication.myApplication.remoteDesktopCanvasMgr.PostOpenKeyboard();
	}
	
	public void ReinvalidateRequest()
	{
		// Delegates directly to the native method.
		nativeReinvalidateRequest();
	}
	
	/**
	 * Always returns 2052, whatever the device locale.
	 */
	public int GetClientLanID()
	{
		//zh-CN code
		return 2052;
	}
	
    public byte[] GetPasswordBytes()
    {
  	    // Encodes WHGlobal.password as UTF-16LE; any exception, such as one from a null password,
  	    // leaves null as the result.
  	    byte[] pwdStream = (byte[])null;
  	    try 
  	    {
  	    	pwdStream = WHGlobal.password.getBytes("UTF-16LE");
		} 
  	    catch (Exception e) 
		{
		}
    	return pwdStream;
    }
    public byte[] GetMd5KeyBytes(int keyID)
    {
  	    byte[] md5Key_32 = (byte[])null;
  	    try 
  	    {
  	    	// keyID is formatted in decimal (42 gives "42"), hashed with Utils.md5, upper-cased
  	    	// and encoded as UTF-16LE. Each character takes two bytes, so the 32 bytes copied hold
  	    	// the first 16 characters.
  	    	String md5String = Utils.md5(String.format("%d",keyID));
  	    	md5String = md5String.toUpperCase();
  	    	byte[] md5UnicodeKey = md5String.getBytes("UTF-16LE");
  	    	// Any exception is swallowed; null is returned only if it occurs before this
  	    	// allocation.
  	    	md5Key_32 = new byte[32];
  	    	System.arraycopy(md5UnicodeKey, 0, md5Key_32, 0, 32);
		} 
  	    catch (Exception e) 
		{
		}
    	return md5Key_32;
    }
    
	static 
	{
		// Loads libsofthubNative once, when the class is initialised. Load failures are swallowed,
		// so the native methods then throw UnsatisfiedLinkError when called.
		try
		{
			System.loadLibrary("softhubNative");
		}
		catch (UnsatisfiedLinkError e)
		{
		}
		catch (SecurityException e)
		{
		}
	}
	
	/**
	 * Declared static, so it can be called without a channel instance, unlike the other native
	 * methods.
	 */
	public static native void nativeGetMianProtocolVersion(int[] protocolVersion);
	
	/**
	 * Parses a binary command.
	 * 
	 * @param s
	 *            incoming command to be parsed
	 * @return 如果命令处理成功，返回true；其他情况返回false。
	 */
	public native boolean nativeCMDProcess(byte[] s);
	
	public native boolean nativeUDPCMDProcess(byte[] s);

	/**
	 * Takes the buffer and its length as separate arguments, unlike nativeUICreateShortcutRequest.
	 */
	public native boolean nativeUIOpenShortcutOnClientEndRequest(byte[] shortcutBuffer, int length);
	
	public native boolean nativeUICreateShortcutRequest(byte[] shortcutBuffer);
	
	public native void nativeUIOpenRemoteTaskbar();

	public native boolean nativeUIOpenDocument(byte[] document, int length);
	
	public native void nativeUISetDefaultOpenMethod(byte[] document, int length);
	
	public native void nativeRemoteLogoff(int mode);

	public native void nativeReinvalidateRequest ();
	
	public native void nativeOpenRemoteRes(int itemID, int modType, int resType);
	
	public native void nativeDeleteRemoteRes(int itemID, int docID);
	//令服务器端创建桌面快捷方式
	public native void nativeCreateShortcut(int itemID);
	public native void nativeOpenRemoteVirtualDesktop(int privilage);
	public native void nativeEmptyRecyleBin();


	
	public native boolean nativeSendCompositionStringToServer(byte[] jChars, byte jSend);
	public native void nativeCopyToVDesktopResponse(int len, int dropX);

    public native void nativeScrollMessageNotify(int x_pos, int y_pos, int x_delta, int y_delta, int hwnd, int uMessage);
}
