/*
 * Sends one UDP keep-alive datagram per keepAlive() call to WHGlobal.serverName at
 * WHGlobal.keepAliveUdpPort, with its own socket each time; failures are printed, never thrown.
 */
package com.telviza.android;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class WHKeepAliveMgr {
	
	public
	void keepAlive(){
		DatagramSocket dgSocket = null;
		try {
			dgSocket = new DatagramSocket();
			InetAddress receipientAddress = InetAddress.getByName(WHGlobal.serverName);
			// E.g. sessionID "s1" and userLogonName "u1" give cmd=kpa&sid=s1&uid=u1&v=1.0.
			String msg = String.format("cmd=%s&sid=%s&uid=%s&v=%s", "kpa", WHGlobal.sessionID, WHGlobal.userLogonName, "1.0");
			byte[] msgbuf = msg.getBytes();
			DatagramPacket datagramPacket = new DatagramPacket(msgbuf, msgbuf.length, receipientAddress, WHGlobal.keepAliveUdpPort);
			dgSocket.send(datagramPacket);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (dgSocket != null) dgSocket.close();
		}
	}
}
