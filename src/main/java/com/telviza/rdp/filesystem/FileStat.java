package com.telviza.rdp.filesystem;

public class FileStat {
	public int deviceCode;

	public int nodeNumber;

	public int mode;

	public short nlink;

	public short uid;

	public short gid;

	public int rdev;

	public int size;

	public int accessTime;

	public int modifyTime;

	public int changeTime;

	public FileStat() {
		// File block number for block device/character device
		deviceCode = 0;
		// file serial number
		nodeNumber = 0;
		// mode of file
		mode = 0;
		// number of links to the file
		nlink = 12;
		// owner id
		uid = 0;
		//group id
		gid = 0;
		// device id
		rdev = 0;
		// size of file
		size = 10240;
		// time of last access

		accessTime = 0;

		// time of last data modification
		modifyTime = 0;

		// time of last file status change

		changeTime = 0;
	}
	
	public int getCreateTime(){
		int ret = Math.min(changeTime, modifyTime);
		int ret1 = Math.min(ret, accessTime);
		// an unset access time falls back to the earlier of change/modify time
		if(ret1==0) ret1 = ret;

		return ret1;
	}
}
