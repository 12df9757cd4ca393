/*
 * Keeps every successfully opened file in a static table keyed by its ID and routes each request
 * to it. myCreat builds the file from the device's local path and registers it only when the open
 * returns 0; myClose removes it. The other methods look up the ID and delegate. An unknown ID
 * returns a status that differs by method: invalid-handle, access-denied or no-such-file.
 */
package com.telviza.rdp.filesystem;

import com.telviza.rdp.Constants;
import com.telviza.rdp.RdpPacket;
import com.telviza.rdp.device.DeviceMgr;
import com.telviza.rdp.device.RdpDevice;

import java.io.File;
import java.util.Hashtable;

public class RdpFileMgr {
	
	/**
	 * Hashtable locks each single get, put or remove; a get followed by a remove is not one atomic
	 * step.
	 */
	static Hashtable<Integer, RdpFileImp> rdpFileTable = new Hashtable<Integer, RdpFileImp>();
	
	/**
	 * <p>simple judgement path is NOT a File </p>
	 */
	static boolean isDir(String str) {
		// True for a directory and for anything that is not a regular file, including a path that
		// does not exist.
		File f = new File(str);
		return f.isDirectory() || !f.isFile();
	}
	
	/**
	 * Closes and drops the entry; an unknown ID does nothing.
	 */
	public static void myClose(int mFileID) {
		RdpFileImp rfi = rdpFileTable.get(mFileID);
		if (rfi != null) {
			rfi.close();
			rdpFileTable.remove(mFileID);
		}
	}
	
	public static int myCreateNotify(int mFileID, int infoLevel) {
		RdpFileImp rfi = rdpFileTable.get(mFileID);
		return rfi == null ? Constants.RD_STATUS_INVALID_HANDLE : rfi.myCreateNotify(infoLevel);
	}
	
	public static int queryInfomation(int mFileID, int infoLevel, RdpPacket out) {
		RdpFileImp rfi = rdpFileTable.get(mFileID);
		return rfi == null ? Constants.RD_STATUS_ACCESS_DENIED : rfi.getInfo(infoLevel, out);
	}
	

	public static int queryVolumeInfo(int mFileID, int infoLevel, RdpPacket out) {
		RdpFileImp rfi = rdpFileTable.get(mFileID);
		return rfi == null ? Constants.RD_STATUS_ACCESS_DENIED : rfi.queryVolumeInfo(infoLevel, out);
	}

	public static int mySetInformation(int mFileID,
			int infoLevel, RdpPacket in, RdpPacket out) {
		RdpFileImp rfi = rdpFileTable.get(mFileID);
		return rfi == null ? Constants.RD_STATUS_INVALID_HANDLE : rfi.mySetInformation(infoLevel, in, out);
	}
		
	public static int myWrite(int mFileID, byte[] write_data_buffer, int offset,
			int [] myReturn) {
		RdpFileImp rfi = rdpFileTable.get(mFileID);
		return rfi == null ? Constants.RD_STATUS_INVALID_HANDLE : rfi.myWrite(write_data_buffer, offset, myReturn);
	}

	public static int myRead(int mFileID, byte[] read_data_buffer, int offset, int[] myReturn) {
		RdpFileImp rfi = rdpFileTable.get(mFileID);
		return rfi == null ? Constants.RD_STATUS_INVALID_HANDLE : rfi.myRead(read_data_buffer, offset, myReturn);
	}
	
	public static int queryDirectory(int mFileID, int infoLevel, String pattern, RdpPacket out) {
		RdpFileImp rfi = rdpFileTable.get(mFileID);
		return rfi == null ? Constants.RD_STATUS_NO_SUCH_FILE : rfi.queryDirectory(infoLevel, pattern, out);
	}

	public static int deviceControl(int mFileID, int ioControlCode, RdpPacket in,
			RdpPacket out) {
		RdpFileImp rfi = rdpFileTable.get(mFileID);
		return rfi == null ? Constants.RD_STATUS_NO_SUCH_FILE : rfi.deviceControl(ioControlCode, in, out);
	}
	
	/**
	 * The device's localPath becomes the base that RdpFileImp checks paths against. On success the
	 * new ID goes into myFileIdRt[0]; on failure nothing is registered and the status is returned.
	 */
	public static int myCreat(int deviceID, String filename, int disposition, int shareMode,
			int flagsAndattributes, int desiredAccess, int[] myFileIdRt) {
		RdpDevice rd = DeviceMgr.getDevice(deviceID);
		int status = 0;
		
		RdpFileImp rfi = new RdpFileImp(rd.localPath, filename);
		status = rfi.myCreat(disposition, shareMode, flagsAndattributes, desiredAccess);
		
		if (status == 0) {
			rdpFileTable.put(rfi.mFileID, rfi);
			myFileIdRt[0] = rfi.GetFileID();
			status = 0;
		}
		
		return status;
	}
}
