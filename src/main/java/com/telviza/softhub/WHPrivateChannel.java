/*
 * Links the app's screens to a native library over a UDP private channel. Outgoing requests turn
 * strings into UTF-16LE bytes and pass them, with the logged-on user name bytes and a session ID
 * fixed at 0, to native methods. Raw buffers can also be sent straight to the server or to the
 * broadcast address. A background thread reads datagrams on the same socket and hands each one to
 * nativePrivateChannelCMDProcess. The lowercase ...ResponseNotify methods take result values,
 * decode path bytes and route them to whichever activity is current. startRecvThread and
 * stopRecvThread share the socket, thread and stop-flag fields, so their order decides whether the
 * socket is open.
 */
package com.telviza.softhub;

import android.widget.Toast;

import com.melvavan.android.R;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;
import com.telviza.android.WHSearchDevicesActivity;
import com.telviza.android.TelvizaAty;
import com.telviza.android.docimageviewer.DocImageViewerAty;
import com.telviza.android.imagebrowser.ImgBrowserAty;
import com.telviza.android.videoplayer.VideoRemoteControlAty;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class WHPrivateChannel {
	
	/**
	 * The one receive thread; null means none is running, which lets startRecvThread skip starting
	 * a second one and stopRecvThread skip closing the socket.
	 */
	UDPRecvThread myRecvThread = null;
	/**
	 * Volatile so the receive loop sees a stop request set from another thread without locking.
	 */
	volatile boolean stopRecvThreadFlg = false;
	/**
	 * One socket both sends and receives, so datagrams sent back to its local port reach the
	 * receive thread.
	 */
	DatagramSocket socket = null;
	/**
	 * Resolved only by the no-argument constructor and read only by sendPrivateChannelData; it
	 * stays null with the boolean constructor.
	 */
	InetAddress serverAddress = null;
	int totalCopyResCount = 0;

	/**
	 * If DatagramSocket creation throws, the name lookup and the thread start are skipped. If the
	 * lookup of WHGlobal.serverName throws, the socket is open but no receive thread runs until
	 * startRecvThread is called. Either way the exception is only printed.
	 */
	public WHPrivateChannel(){
		try{
			socket = new DatagramSocket();
			serverAddress = InetAddress.getByName(WHGlobal.serverName);
			startRecvThread();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the socket and starts receiving without resolving a server address, so serverAddress
	 * stays null; the boolean's value is not read.
	 */
	public WHPrivateChannel(boolean udpFlg){
		try{
			socket = new DatagramSocket();
			startRecvThread();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs only when the garbage collector finalizes the object, at no set time; it stops the
	 * thread and closes the socket.
	 */
	@Override
	public void finalize(){
		stopRecvThread();
	}
	
	/**
	 * Sends the whole array as one datagram to serverAddress on WHGlobal.privateChannelUdpPort.
	 * Send failures are printed, not thrown, so callers get no sign of success. A null buffer
	 * throws inside the try and is also only printed.
	 */
	public void sendPrivateChannelData(byte [] pDataBuffer){
		try{
			DatagramPacket packet = new DatagramPacket(pDataBuffer,pDataBuffer.length,serverAddress,WHGlobal.privateChannelUdpPort);
			socket.send(packet);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Resolves WHGlobal.broadcastAddress on every call, then sends on the same socket and port as
	 * the unicast path.
	 */
	public void sendPrivateChannelData_broadcast(byte [] pDataBuffer){
		try{	
			InetAddress broadcastAddress = InetAddress.getByName(WHGlobal.broadcastAddress);	
			DatagramPacket packet = new DatagramPacket(pDataBuffer,pDataBuffer.length,broadcastAddress,WHGlobal.privateChannelUdpPort);
			socket.send(packet);	
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Closing the socket is what wakes a thread blocked in receive: receive throws, the loop sees
	 * the flag or the closed socket and ends. It does not wait for the thread to finish. After
	 * this call, sends fail on the closed socket until startRecvThread opens a new one.
	 */
	public void stopRecvThread(){
		if(myRecvThread != null){
			stopRecvThreadFlg = true;
			if(socket != null){
				socket.close();
			}
			myRecvThread = null;
		}
	}
	
	/**
	 * Resets the flag before the new thread starts; otherwise the loop would end at once. A socket
	 * reopened here binds a new local port. If that creation fails, socket can stay null or closed
	 * and the new thread's run ends at once through its outer catch.
	 */
	public void startRecvThread(){
		if(myRecvThread == null){
			stopRecvThreadFlg = false;
			if(socket == null || socket.isClosed()){
				try{
					socket = new DatagramSocket();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			myRecvThread = new UDPRecvThread();
			myRecvThread.start();
		}
	}
	
	public void sendKeyEvent(int virtualKeyCode,int keyStatus){
		int userLogonSessionID = 0;
		// Every wrapper below passes session ID 0 and ignores the boolean that the native call
		// returns.
		nativePrivateChannelKeyEvent(WHGlobal.userLogonNameByteData,userLogonSessionID, virtualKeyCode, keyStatus);
	}
	public void ArrangeWindows(){
		int userLogonSessionID = 0;
		nativePrivateChannelArrangeWindows(WHGlobal.userLogonNameByteData,userLogonSessionID);
	}
	
	/**
	 * Reuses the key-event path with a fixed key code and action value rather than caller input.
	 */
	public void PPT_BlackScreen(){
		int userLogonSessionID = 0;
		nativePrivateChannelKeyEvent(WHGlobal.userLogonNameByteData,userLogonSessionID, 66, 4);
	}
	
	public void sendWindowMessage(int winMsg,int param1,int param2){
		int userLogonSessionID = 0;
		nativePrivateChannelWindowEvent(WHGlobal.userLogonNameByteData,userLogonSessionID,winMsg,param1,param2);
	}
	
	public void sendMouseEvent(int mouseButton,int mouseStatus,int dx,int dy,int screenWidth,int screenHeigt,int extraData,int mouseEventProperty){
		int userLogonSessionID = 0;
		nativePrivateChannelMouseEvent(WHGlobal.userLogonNameByteData,userLogonSessionID,mouseButton,mouseStatus,dx,dy,screenWidth,screenHeigt,extraData,mouseEventProperty);
	}
	
	public void setCursor(int cursorID){
		int userLogonSessionID = 0;
		nativePrivateChannelSetCursor(WHGlobal.userLogonNameByteData,userLogonSessionID,cursorID);
	}
	
	/**
	 * UTF-16LE is a charset every Java platform must support, so the empty catch is not expected
	 * to run. A null path throws NullPointerException, which is not caught.
	 */
	public void RemoteOpenDocument(String docPathStr,int programID){
		try {
			byte [] docPathStrBytes = docPathStr.getBytes("UTF-16LE");
			int userLogonSessionID = 0;
			nativePrivateChannelRemoteOpenDocument(WHGlobal.userLogonNameByteData,userLogonSessionID,docPathStrBytes,programID);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public void OpenIssueWindow(int openType,int openFlg,String targetFilePath){
		int userLogonSessionID = 0;
		try {
			byte [] targetFilePathBytes = targetFilePath.getBytes("UTF-16LE");
			nativePrivateChannelOpenIssueWindow(WHGlobal.userLogonNameByteData,userLogonSessionID,openType,openFlg,targetFilePathBytes);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * The Java parameter order differs from the native one: bmpWidth and bmpHeight come first here
	 * but are passed last, after rotationDegree.
	 */
	public void SetRemoteImageViewerDisplayParam(String targetFilePath,int bmpWidth,int bmpHeight,int scale,int offsetx,int offsety,int property,int rotationDegree){
		int userLogonSessionID = 0;
		try {
			byte [] targetFilePathBytes = targetFilePath.getBytes("UTF-16LE");
			nativePrivateChannelSetRemoteImageViewerDisplayParam(WHGlobal.userLogonNameByteData,userLogonSessionID,scale,offsetx,offsety,targetFilePathBytes,property,rotationDegree,bmpWidth,bmpHeight);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public void RemoteControlImageViewerWindow(int action,String targetFilePath){
		try {
			// Four zeroed slots; this action carries no extra parameters.
			int [] params = new int[4];
			int userLogonSessionID = 0;
			byte [] targetFilePathBytes = targetFilePath.getBytes("UTF-16LE");
			nativePrivateChannelRemoteControlImageViewerWindow(WHGlobal.userLogonNameByteData,userLogonSessionID,action,targetFilePathBytes,params);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Same native call as RemoteControlImageViewerWindow, but slot 0 holds sortType and slot 1
	 * holds sortDirection; slots 2 and 3 stay 0.
	 */
	public void RemoteControlImageViewerWindowSort(int action,String targetFilePath,int sortType,int sortDirection){
		try {
			int [] params = new int[4];
			params[0] = sortType;
			params[1] = sortDirection;
			int userLogonSessionID = 0;
			byte [] targetFilePathBytes = targetFilePath.getBytes("UTF-16LE");
			nativePrivateChannelRemoteControlImageViewerWindow(WHGlobal.userLogonNameByteData,userLogonSessionID,action,targetFilePathBytes,params);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public void DocDemoRemoteControl(int cmd,String targetFilePath,int param){
		int userLogonSessionID = 0;
		try {
			// Five slots; only slot 0 is set, the rest are sent as 0.
			int [] params = new int[5];
			params[0] = param;
			byte [] targetFilePathBytes = targetFilePath.getBytes("UTF-16LE");
			nativePrivateChannelRemoteControlDemoDoc(WHGlobal.userLogonNameByteData,userLogonSessionID,targetFilePathBytes,cmd,params);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Two strings are encoded separately; if either getBytes throws, nothing is sent.
	 */
	public void VoiceNoteControl(int cmd,String targetFilePath,String itemIDStr,int param){
		int userLogonSessionID = 0;
		try {
			int [] params = new int[5];
			params[0] = param;
			byte [] targetFilePathBytes = targetFilePath.getBytes("UTF-16LE");
			byte [] itemIDStrBytes = itemIDStr.getBytes("UTF-16LE");
			nativePrivateChannelRemoteControlVoiceNote(WHGlobal.userLogonNameByteData,userLogonSessionID,targetFilePathBytes,itemIDStrBytes,cmd,params);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Forwards the sizes unchanged to the explorer activity, whichever activity is current.
	 */
	public void queryStorageDeviceInfoResponseNotify(int requestID,int totalSize,int usedSize){
		WHExplorerAty.explorerAty.queryStorageDeviceInfoResponseNotify(requestID,totalSize,usedSize);
	}
	
	/**
	 * The case-insensitive "noneImageBrowser" value shows message 1 and returns before
	 * auto-synchronize is turned off. Any other path clears that flag first, then goes to the
	 * image browser or the explorer, whichever is current. If neither is current, the flag is
	 * still cleared and the result is dropped.
	 */
	public void queryCurrentPlayingPageInfoResponseNotify(int requestID, int pageIndex, byte [] resPath)
	{
		String resPathStr;
		try {
			resPathStr = new String(resPath,"UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		
		if (resPathStr.equalsIgnoreCase("noneImageBrowser")){
			WHExplorerAty.explorerAty.ShowSysMessage(1);
			return;
		}
		
		WHExplorerAty.explorerAty.SetAutoSynchronizeImageFlg(false);
		
		if (ImgBrowserAty.myImgBrowserAty == WHGlobal.currentActiveActivity){
			ImgBrowserAty.myImgBrowserAty.queryCurrentPlayingPageInfoResponseNotify(requestID,pageIndex, resPathStr);
		} 
		else if (WHExplorerAty.explorerAty == WHGlobal.currentActiveActivity){
			WHExplorerAty.explorerAty.queryCurrentPlayingPageInfoResponseNotify(requestID,pageIndex, resPathStr);
		}
	}	
	
	public void QueryCurrentPlayingPageInfo(int requestID){
		int userLogonSessionID = 0;
		nativePrivateChannelQueryCurrentPlayingPageInfo(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID);
	}
	
	public void VideoPlayerRemoteControl(int cmd,String targetFilePath,int param){
		int userLogonSessionID = 0;
		try {
			int [] params = new int[5];
			params[0] = param;
			byte [] targetFilePathBytes = targetFilePath.getBytes("UTF-16LE");
			nativePrivateChannelRemoteControlVideoPlayer(WHGlobal.userLogonNameByteData,userLogonSessionID,targetFilePathBytes,cmd,params);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public void SynchronizeCurrentPlayingVideoInfo(int requestID){
		int userLogonSessionID = 0;
		nativePrivateChannelSynchronizeCurrentPlayingVideoInfo(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID);
	}
	
	public void QueryCurrentPlayingVideoInfo(int requestID){
		int userLogonSessionID = 0;
		nativePrivateChannelQueryCurrentPlayingVideoInfo(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID);
	}
	
	/**
	 * Video counterpart of queryCurrentPlayingPageInfoResponseNotify. "noneVideoPlayer" shows
	 * message 5 and leaves the media auto-synchronize flag as is. Otherwise the flag is cleared,
	 * and the result reaches the explorer only when it is the current activity.
	 */
	public void synchronizeCurrentPlayingVideoInfoResponseNotify(int requestID, int pageIndex, byte [] resPath)
	{
		String resPathStr = "";
		try {
			resPathStr = new String(resPath,"UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		
		if (resPathStr.equalsIgnoreCase("noneVideoPlayer")){
			WHExplorerAty.explorerAty.ShowSysMessage(5);
		}
		else{
			WHExplorerAty.explorerAty.SetAutoSynchronizeMediaFlg(false);
			if (VideoRemoteControlAty.myVideoRemoteControlAty == WHGlobal.currentActiveActivity){
				
			} 
			else if (WHExplorerAty.explorerAty == WHGlobal.currentActiveActivity){
				WHExplorerAty.explorerAty.queryCurrentPlayingVideoInfoResponseNotify(requestID,pageIndex, resPathStr);
			}
		}
	}
	
	/**
	 * Each mask equals the value it is compared with, so each test reads one bit. Example:
	 * bitProperty 3 sets both fullscreen and mute; 2 sets mute only; 0 sets neither. The
	 * "noneVideoPlayer" toast uses the current activity as its context, and play info is refreshed
	 * only when the video remote-control screen is current.
	 */
	public void queryCurrentPlayingVideoInfoResponseNotify(int requestID, int pageIndex, byte [] resPath, int duration, int currentPos, int playState, int volume, int bitProperty)
	{
		String resPathStr = "";
		try {
			resPathStr = new String(resPath,"UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		
		if (resPathStr.equalsIgnoreCase("noneVideoPlayer")){
			Toast.makeText(WHGlobal.currentActiveActivity, WHGlobal.currentActiveActivity.getString(R.string.noneVideoPlayer),Toast.LENGTH_SHORT).show();	
		}
		else{
			
			boolean mute = false;
			boolean fullscreen = false;
			if ((bitProperty & 0x00000001) == 1)
				fullscreen = true;
			if ((bitProperty & 0x00000002) == 2)
				mute = true;
			
			if (VideoRemoteControlAty.myVideoRemoteControlAty == WHGlobal.currentActiveActivity){
				VideoRemoteControlAty.myVideoRemoteControlAty.refreshPlayInfo(resPathStr,playState,duration,currentPos,volume,mute,fullscreen);
			} 
		}
	}	
	
	/**
	 * Four slots with the caller's value in slot 0 and zeros after it.
	 */
	public void RemoteControlSystemCommand(int cmd,int param){
		int userLogonSessionID = 0;
		int [] params = new int[4];
		params[0] = param;
		nativePrivateChannelRemoteControlSystemCommand(WHGlobal.userLogonNameByteData,userLogonSessionID,cmd,params);
	}
	
	public void QueryCurrentDeviceInfo(int requestID){
		int userLogonSessionID = 0;
		nativePrivateChannelQueryCurrentDeviceInfo(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID);
	}
	
	/**
	 * Decodes the UTF-16LE XML bytes and hands the text to the explorer; nothing happens if
	 * decoding fails.
	 */
	public void queryCurrentDeviceInfoResponseNotify(int requestID, byte [] deviceXML){
		try {
			String deviceXMLStr = new String(deviceXML,"UTF-16LE");
			WHExplorerAty.explorerAty.queryCurrentDeviceInfoResponseNotify(deviceXMLStr);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Always returns true, even when encoding fails; the native result is discarded.
	 */
	public boolean ConvertDocToImageRequest(int requestID, String resPath){
		try {
			byte [] resPathStrBytes = resPath.getBytes("UTF-16LE");
			int userLogonSessionID = 0;
			nativePrivateChannelConvertDocToImageRequest(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID,resPathStrBytes);
		} catch (UnsupportedEncodingException e) {
		}
		return true;
	}
	
	/**
	 * Like ConvertDocToImageRequest, it always returns true and passes isFile through unchanged.
	 */
	public boolean CreateThumbnailRequest(int requestID, String resPath, boolean isFile){
		try {
			byte [] resPathStrBytes = resPath.getBytes("UTF-16LE");
			int userLogonSessionID = 0;
			nativePrivateChannelCreateThumbnailRequest(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID,resPathStrBytes, isFile);
		} catch (UnsupportedEncodingException e) {
		}
		return true;
	}
	
	/**
	 * Codes 1, 2 and 3 map to messages 200, 201 and 202. Code 4 picks 203 when rtParam1 is 1 and
	 * 204 when it is 0. Any other code or rtParam1 shows nothing. requestID and rtParam2 are not
	 * read.
	 */
	public void convertDocToImageResponseNotify(int requestID, int rtCode, int rtParam1, int rtParam2){
		if (rtCode == 1){
			WHExplorerAty.explorerAty.ShowSysMessage(200);
		}
		else if (rtCode == 2){
			WHExplorerAty.explorerAty.ShowSysMessage(201);
		}
		else if (rtCode == 3){
			WHExplorerAty.explorerAty.ShowSysMessage(202);
		}
		else if (rtCode == 4){
			if (rtParam1 == 1){
				WHExplorerAty.explorerAty.ShowSysMessage(203);
			}
			else if (rtParam1 == 0){
				WHExplorerAty.explorerAty.ShowSysMessage(204);
			}
		}
	}
	
	/**
	 * Codes map as 1 to 2, 2 to 3 and 3 to 4; other codes show nothing.
	 */
	public void createThumbnailResponseNotify(int requestID, int rtCode, int rtParam){
		if (rtCode == 1){
			WHExplorerAty.explorerAty.ShowSysMessage(2);
		}
		else if (rtCode == 3){
			WHExplorerAty.explorerAty.ShowSysMessage(4);
		}
		else if (rtCode == 2){
			WHExplorerAty.explorerAty.ShowSysMessage(3);
		}
	}
	
	/**
	 * Passes all four values through so the explorer can draw copy progress for that request.
	 */
	public void copyResResponseNotify(int requestID, int rtCode, int rtParam1, int rtParam2){
		WHExplorerAty.explorerAty.ShowCopyResProgress(requestID, rtCode, rtParam1, rtParam2);
	}
	
	/**
	 * The native call takes fileNames before folderNames, the reverse of this method's order, and
	 * the bytes are passed in the native order. Always returns true.
	 */
	public boolean CopyResRequest(int requestID, String sourcePath, String destPath, String folderNames,String fileNames){
		try {
			byte [] sourcePathStrBytes = sourcePath.getBytes("UTF-16LE");
			byte [] destPathStrBytes = destPath.getBytes("UTF-16LE");
			byte [] folderNamesStrBytes = folderNames.getBytes("UTF-16LE");
			byte [] fileNamesStrBytes = fileNames.getBytes("UTF-16LE");
			int userLogonSessionID = 0;
			nativePrivateChannelCopyResRequest(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID,sourcePathStrBytes,destPathStrBytes,fileNamesStrBytes,folderNamesStrBytes);
		} catch (UnsupportedEncodingException e) {
		}
		return true;
	}
	
	/**
	 * Cancels by request ID alone; no paths are resent.
	 */
	public void CopyResCancel(int requestID)
	{
		int userLogonSessionID = 0;
		nativePrivateChannelCopyResCancel(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID);
	}
	
	/**
	 * Unlike the logged-on requests, this lookup sends no user name or session ID.
	 */
	public void QueryServerIPByName(int requestID, String hostName){
		try {
			byte [] hostNameStrBytes = hostName.getBytes("UTF-16LE");
			nativePrivateChannelQueryServerIP(requestID,hostNameStrBytes);
		} catch (UnsupportedEncodingException e) {
		}
	}
    
    /**
     * Hands the raw IP bytes on undecoded.
     */
    public void queryServerIPResponseNotify(int requestID, byte [] ipBytes){
    	TelvizaAty.gTelvizaAty.queryServerIPResponseNotify(requestID, ipBytes);
    }
    
    /**
     * Forwards each scan result, IP and name still as raw bytes, to the device search screen.
     */
    public void scanServerResponseNotify(int requestID, byte [] ipBytes, byte [] serverName)
    {
    	WHSearchDevicesActivity.myWHSearchDevicesActivity.scanServerResponseNotify(requestID, ipBytes, serverName);
    }
	
	public void KeepAliveRequest(int requestID){
		int userLogonSessionID = 0;
		nativePrivateChannelKeepAliveRequest(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID);
	}
	
	/**
	 * The product edition value is passed through unchanged.
	 */
	public void keepAliveResponseNotify(int requestID, int prodEdition) {
		WHExplorerAty.explorerAty.keepAliveResponseNotify(requestID, prodEdition);	
	}
	
	public void QueryCurrentPlayingPPTInfo(int requestID){
		int userLogonSessionID = 0;
		nativePrivateChannelQueryCurrentPlayingPPTInfo(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID);
	}
	
	/**
	 * "nonePPTPlayer" returns quietly and leaves the PPT auto-synchronize flag set. Any other path
	 * clears it, and the document image viewer is refreshed only when it is current.
	 */
	public void queryCurrentPlayingPPTInfoResponseNotify(int requestID, byte [] resPath, int currentPageIndex, int state, int bitProperty)
	{
		String resPathStr;
		try {
			resPathStr = new String(resPath,"UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		
		if (resPathStr.equalsIgnoreCase("nonePPTPlayer")){
			return;
		}
		
		WHExplorerAty.explorerAty.SetAutoSynchronizePPTFlg(false);
		
		if (DocImageViewerAty.myDocImgViewAty == WHGlobal.currentActiveActivity){
			DocImageViewerAty.myDocImgViewAty.refreshPlayInfo(resPathStr,state,currentPageIndex,bitProperty);
		} 
	}	
	
	/**
	 * "nonePPTPlayer" shows message 301. Otherwise the result reaches the explorer only when it is
	 * the current activity; this method does not touch the PPT auto-synchronize flag.
	 */
	public void synchronizeCurrentPlayingPPTInfoResponseNotify(int requestID, int pageIndex, int bitProperty, byte [] resPath)
	{
		String resPathStr = "";
		try {
			resPathStr = new String(resPath,"UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		
		if (resPathStr.equalsIgnoreCase("nonePPTPlayer")){
			WHExplorerAty.explorerAty.ShowSysMessage(301);
		}
		else{
			if (DocImageViewerAty.myDocImgViewAty == WHGlobal.currentActiveActivity){
				
			} 
			else if (WHExplorerAty.explorerAty == WHGlobal.currentActiveActivity){
				WHExplorerAty.explorerAty.synchronizeCurrentPlayingPPTInfoResponseNotify(requestID,pageIndex, resPathStr);
			}
		}
	}
	
	public void SynchronizeCurrentPlayingPPTInfo(int requestID){
		int userLogonSessionID = 0;
		nativePrivateChannelSynchronizeCurrentPlayingPPTInfo(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID);
	}
	
	/**
	 * Encodes the device path and sends it with the request ID so the reply can be matched.
	 */
	public void PrivateChannelQueryStorageDeviceInfo(int requestID, String deviceResPath){
		int userLogonSessionID = 0;
		try {
			byte [] deviceResPathBytes = deviceResPath.getBytes("UTF-16LE");
			nativePrivateChannelQueryStorageDeviceInfo(WHGlobal.userLogonNameByteData,userLogonSessionID,requestID,deviceResPathBytes);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Sends the composed text as UTF-16LE along with a backspace count.
	 */
	public void PrivateChannelSendComposition(String composition, int backspace){
		int userLogonSessionID = 0;
		try {
			byte [] deviceResPathBytes = composition.getBytes("UTF-16LE");
			nativePrivateChannelSendComposition(WHGlobal.userLogonNameByteData,userLogonSessionID,deviceResPathBytes,backspace);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Sends only the request ID; replies come back through scanServerResponseNotify.
	 */
	public void ScanQueryServer(int requestID)
	{
		nativePrivateChannelScanServer(requestID);
	}
	
	/**
	 * Keeps its own reference to the socket it started with, so if startRecvThread later swaps the
	 * field, this loop goes on watching the old socket until that one closes.
	 */
	private class UDPRecvThread extends Thread{
		@Override
		public void run(){
			try {
				// One 2048-byte buffer and one packet are reused for every datagram.
				byte [] msg = new byte [2048];
				DatagramPacket dPacket = new DatagramPacket(msg,msg.length);
				DatagramSocket recvSocket = socket;
				while(stopRecvThreadFlg == false && !recvSocket.isClosed()){
					try {
						recvSocket.receive(dPacket);
						// getData returns the whole backing array, not just the received bytes, so
						// the native handler always gets 2048 bytes with no separate length. Bytes
						// left over from an earlier, longer datagram may follow the new data.
						byte [] revData = dPacket.getData();
						nativePrivateChannelCMDProcess(revData);	
					} catch (IOException e) {
						 e.printStackTrace();
					} catch (Exception ioexception) {
						ioexception.getMessage();
					}
				}
			} catch (Exception ioexception) {
				ioexception.getMessage();
			}	
		}	
	}
	
	public native boolean nativePrivateChannelArrangeWindows(byte [] userLogonName, int userLogonSessionID);	
	public native boolean nativePrivateChannelWindowEvent(byte [] userLogonName, int userLogonSessionID,int winMsg,int param1,int param2);
	public native boolean nativePrivateChannelKeyEvent(byte [] userLogonName, int userLogonSessionID,int key,int action);
	public native boolean nativePrivateChannelRemoteOpenDocument(byte [] userLogonName, int userLogonSessionID, byte [] docPath, int programID);
	public native boolean nativePrivateChannelRemoteControlImageViewerWindow(byte [] userLogonName, int userLogonSessionID, int action, byte [] targetFilePath, int [] params);
	public native boolean nativePrivateChannelRemoteControlDemoDoc(byte [] userLogonName, int userLogonSessionID, byte [] targetFilePath, int cmd, int [] params);
	public native boolean nativePrivateChannelRemoteControlVideoPlayer(byte [] userLogonName, int userLogonSessionID, byte [] targetFilePath, int cmd, int [] params);
	public native boolean nativePrivateChannelSetRemoteImageViewerDisplayParam(byte [] userLogonName, int userLogonSessionID, int scale, int offsetX, int offsetY, byte [] targetFilePath, int property, int rotationDegree, int bmpWidth, int bmpHeight);
	public native boolean nativePrivateChannelRemoteControlVoiceNote(byte [] userLogonName, int userLogonSessionID, byte [] targetFilePath, byte [] itemIDStr, int cmd, int [] params);
	public native boolean nativePrivateChannelRemoteControlSystemCommand(byte [] userLogonName, int userLogonSessionID, int cmd, int [] params);
	public native boolean nativePrivateChannelMouseEvent(byte [] userLogonName, int userLogonSessionID, int mouseButton, int mouseStatus, int dx, int dy, int screenWidth, int screenHeight, int extraData, int mouseEventProperty);
	public native boolean nativePrivateChannelSetCursor(byte [] userLogonName, int userLogonSessionID, int cursorID);
	public native boolean nativePrivateChannelOpenIssueWindow(byte [] userLogonName, int userLogonSessionID, int openType, int openFlg, byte [] targetFilePath);
	public native boolean nativePrivateChannelQueryCurrentPlayingPageInfo(byte [] userLogonName, int userLogonSessionID, int requestID);
	public native boolean nativePrivateChannelSynchronizeCurrentPlayingVideoInfo(byte [] userLogonName, int userLogonSessionID, int requestID);
	public native boolean nativePrivateChannelQueryCurrentPlayingVideoInfo(byte [] userLogonName, int userLogonSessionID, int requestID);
	public native boolean nativePrivateChannelQueryStorageDeviceInfo(byte [] userLogonName, int userLogonSessionID, int requestID, byte [] deviceResPath);
	public native boolean nativePrivateChannelQueryCurrentDeviceInfo(byte [] userLogonName, int userLogonSessionID, int requestID);
	public native boolean nativePrivateChannelConvertDocToImageRequest(byte [] userLogonName, int userLogonSessionID, int requestID, byte [] resPath);
	public native boolean nativePrivateChannelCreateThumbnailRequest(byte [] userLogonName, int userLogonSessionID, int requestID, byte [] resPath, boolean isFile);
	/**
	 * Takes each received buffer from the receive thread; it runs on that thread, not on the UI
	 * thread.
	 */
	public native boolean nativePrivateChannelCMDProcess(byte []cmdBuf);
	public native boolean nativePrivateChannelCopyResRequest(byte [] userLogonName, int userLogonSessionID, int requestID, byte [] sourcePath, byte [] destPath, byte [] fileNames, byte [] folderNames);
	public native boolean nativePrivateChannelCopyResCancel(byte [] userLogonName, int userLogonSessionID, int requestID);
	public native boolean nativePrivateChannelQueryServerIP(int requestID, byte [] hostName);
	public native boolean nativePrivateChannelScanServer(int requestID);
	public native boolean nativePrivateChannelKeepAliveRequest(byte [] userLogonName, int userLogonSessionID, int requestID);
	public native boolean nativePrivateChannelQueryCurrentPlayingPPTInfo(byte [] userLogonName, int userLogonSessionID, int requestID);
	public native boolean nativePrivateChannelSynchronizeCurrentPlayingPPTInfo(byte [] userLogonName, int userLogonSessionID, int requestID);
	public native boolean nativePrivateChannelSendComposition(byte [] userLogonName, int userLogonSessionID, byte [] composition, int backspace);
	
	static{
		// Loads the native library once, when the class loads. A failure is only printed, and any
		// later native call then throws UnsatisfiedLinkError.
		try{
        	System.loadLibrary("softhubNative");
        }catch (UnsatisfiedLinkError e) {	        	
        	e.printStackTrace();
        }catch (SecurityException se) {        	
        	se.printStackTrace();
        }	
	}
}
