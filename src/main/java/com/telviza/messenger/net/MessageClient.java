/*
 * Sends chat messages and login requests to the messenger server through native methods in the
 * softhubNative library, and hands raw byte buffers to the send queue of
 * MessengerGlobal.messageServer. Text fields are encoded as UTF-16LE before they cross into native
 * code.
 */
package com.telviza.messenger.net;

import android.content.Context;

import com.telviza.android.Utils;
import com.telviza.messenger.IMMessageItem;
import com.telviza.messenger.android.MessengerGlobal;
import com.telviza.messenger.android.MessengerTimerManager;

import java.io.UnsupportedEncodingException;

public class MessageClient {

	static {
		// Load errors are swallowed, so a missing library shows up only later, as an
		// UnsatisfiedLinkError when a native method is called.
		try {
			System.loadLibrary("softhubNative");
		} catch (UnsatisfiedLinkError e) {
		} catch (SecurityException e) {
		}
	}

	public native boolean nativeMessengerSendMsg(boolean isGroup,
			int inFromSubGroupID, int inFromUserID, int inToSubGroupID,
			int inToUserSubID, int messageDBID, 
			byte[] messageContent,
			boolean appendToMainGroup);

	public native boolean nativeMessengerLogin(byte[] userID,
			byte[] password,
			byte[] deviceID, byte[] deviceDes
			);

	/**
	 * Queues the buffer and returns 0 in every case, whatever happens to the send.
	 */
	public int SendDataToMessengerServer(byte[] pBuffer) {
		sendMessageData(pBuffer);
		return 0;
	}

	// Sends a message to the server and starts its send timeout timer
	public void sendMessageToServer(boolean groupMsg, 
			IMMessageItem immi,
			int fromSubGroupID, int toSubGroupID, int toUserSubID)
	{
		try
		{
			String pMessage = immi.messageContent;
			byte[] messageContent = pMessage.getBytes("UTF-16LE");
			
			// The sender is always MessengerGlobal.userID, and the boolean the native call returns
			// is ignored.
			nativeMessengerSendMsg(groupMsg, fromSubGroupID,
					MessengerGlobal.userID, toSubGroupID, toUserSubID,
					immi.getMessageID(), messageContent, false);
		}catch (UnsupportedEncodingException e)
		{
			
		}
		// This runs after the try block, so the timeout timer starts for the message ID whether or
		// not the encoding succeeded.
		MessengerTimerManager.StartMessageSendTimeOutTimer(immi.getMessageID());	
	}

	public void keepAliveToServer() {
	}

	public void sendMessageData(byte[] pDataBuffer) {		
		MessengerGlobal.messageServer.putSendTask(pDataBuffer);
		
	}

	public void dataReceivedCompletlyResponseFromServer(int packetID) {

	}
	
	/**
	 * logonName is not passed on: the user ID comes from the pre-encoded
	 * MessengerGlobal.userIDByteData, while the password, a fixed device description and the
	 * device ID are encoded here as UTF-16LE.
	 */
	public void login(Context ct,String logonName, String password)
	{		
		try {
			String deviceDes="deviceDes";
			byte[] Password = password.getBytes("UTF-16LE");
			byte[] DeviceDes = deviceDes.getBytes("UTF-16LE");
			byte[] DeviceID = Utils.getTrunhooDeviceID(ct).getBytes("UTF-16LE");  

			nativeMessengerLogin(MessengerGlobal.userIDByteData,
					Password,					    
					DeviceID,
					DeviceDes				
					);
		} catch (UnsupportedEncodingException e) {
		}		
	}
}
