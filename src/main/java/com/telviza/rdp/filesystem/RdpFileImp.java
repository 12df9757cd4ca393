/*
 * Maps a client's file requests onto a local file or directory under a base path, answering with
 * status codes and little-endian reply fields in an RdpPacket. The constructor joins the base and
 * the requested name into one slash-separated path and takes a fresh ID. myCreat must then return
 * 0 before the object is used: it checks that the path stays under the base and creates the file
 * or directory when asked. Later calls read or write bytes at offsets, fill information and
 * directory records, or rename and retime the entry. Directory listing keeps its cursor in fields
 * between calls, so successive queryDirectory calls return successive matches.
 */
package com.telviza.rdp.filesystem;

import android.util.Log;

import com.telviza.rdp.RdpPacket;
import com.telviza.rdp.Constants;
import com.telviza.rdp.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class RdpFileImp extends RdpFile {
	/**
	 * Built once from mFilePath in the constructor; every disk operation in this class goes
	 * through it.
	 */
	File			myFile;
	boolean			deleteOnClose		= false;

	private String	mFilePath			= "";
	private String	mParentPath;
	private String	mFileName			= "";
	public final Integer			mFileID;
	/**
	 * Shared by every instance and starts at 1. The constructor takes an ID before myCreat runs,
	 * so a failed open still uses up a number.
	 */
	static int		fileIDBase			= 1;
	int				maskAccess;
	int				flagsAndAttributes;
	/**
	 * Enumeration state for queryDirectory: the names read when a pattern was last set, the next
	 * index findOnce will test, and the compiled pattern.
	 */
	String			children[];
	int				indexFound;
	Pattern			patternToFind;

	/**
	 * Strips one leading slash or backslash from fileName, joins it to filePath with a backslash,
	 * then turns every backslash into a slash. For example, "/sdcard/share" and "\docs\a.txt" give
	 * "/sdcard/share/docs/a.txt". A null or empty fileName leaves the path equal to filePath.
	 */
	public RdpFileImp(String filePath, String fileName) {
		mParentPath = filePath;
		if (fileName != null && fileName.length() > 0) {
			if (fileName.charAt(0) == '\\' || fileName.charAt(0) == '/')
				mFileName = fileName.substring(1);
			else
				mFileName = fileName;
		}
		mFilePath = mParentPath;
		if (mFileName != null && mFileName.length() > 0)
			mFilePath += "\\" + mFileName;

		mFilePath = mFilePath.replace('\\', '/');
		mFileID = createUniqID();

		myFile = new File(mFilePath);
	}

	public static int createUniqID() {
		return fileIDBase++;
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The separator
	 * appended to the prefix rejects siblings: with base "/sdcard/share", "/sdcard/shareX/a" fails
	 * and "/sdcard/share/../x" resolves to "/sdcard/x" and fails. A null or empty base becomes
	 * "/", and any I/O error counts as outside.
	 */
	private boolean isInsideBase(File file) {
		try {
			String base = mParentPath == null ? "" : mParentPath.replace('\\', '/');
			String basePath = new File(base.length() == 0 ? "/" : base).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	void close() {
	}

	/**
	 * Returns 0 on success or a status code. A path outside the base is refused before the disk is
	 * touched.
	 */
	public int myCreat(int disposition, int shareMode, int flagsAndattributes,
			int desiredAccess) {
		int errorStatus = Constants.RD_STATUS_ACCESS_DENIED;

		if (!isInsideBase(myFile)) {
			return errorStatus;
		}

		int createFlags = 0;

		Log.v("$$$$$$", String.valueOf(disposition));
		// map the create disposition to open flags; 0x40 means "create if missing"
		switch (disposition) {
		case 0x0002:
			createFlags |= 0xc0;
			break;

		case 0x0003:
			createFlags |= 0x40;
			break;

		// 0x200 lacks the 0x40 bit, so this disposition, like any value not listed, never creates
		// and needs the target to exist already.
		case 0x0004:
			createFlags |= 0x200;
			break;

		case 0x0005:
			createFlags |= 0x40;
			break;
		}

		// the path is an existing directory
		if (myFile.exists() && myFile.isDirectory()) {
			if ((flagsAndattributes & 0x40) != 0) { // FILE_NON_DIRECTORY_FILE
				errorStatus = Constants.RD_STATUS_FILE_IS_A_DIRECTORY;
				return errorStatus;
			}
			// Treats an existing directory as a directory open even if the client did not ask for
			// one, so the file branch cannot run on it.
			flagsAndattributes = flagsAndattributes | 0x01; // FILE_DIRECTORY_FILE
		}
		if ((flagsAndattributes & 0x01) != 0) {
			// Directory create
			boolean dirOk = true;
			// With 0x40 set, mkdir returns false for an existing directory or a missing parent.
			// An existing directory is accepted unless the disposition is 0x0002; otherwise
			// STATUS_NO_SUCH_FILE is reported.
			if ((createFlags & 0x40) != 0) {
				dirOk = myFile.mkdir() || (disposition != 0x0002 && myFile.isDirectory());
			}
			if (!dirOk) {
				errorStatus = Constants.RD_STATUS_NO_SUCH_FILE;
				return errorStatus;
			}
		} else {
			// File create: GENERIC_ALL (0x10000000), GENERIC_READ (0x80000000), GENERIC_WRITE (0x40000000)
			if ((desiredAccess & 0x10000000) != 0
					|| ((desiredAccess & 0x80000000) != 0 && (desiredAccess & 0x40000000) != 0)) {
				createFlags |= 2;
			} else if ((desiredAccess & 0x40000000) != 0
					&& (desiredAccess & 0x80000000) != 0) {
				createFlags |= 1;
			} else {
				createFlags |= 0;
			}

			try {
				// Without the create bit, a missing file is not created and STATUS_NO_SUCH_FILE is
				// returned.
				if (!myFile.exists() && (createFlags & 0x40) == 0) {
					return Constants.RD_STATUS_NO_SUCH_FILE;
				}
				if (!myFile.exists() && (createFlags & 0x40) != 0) {
					// createNewFile returns false if the file has appeared in the meantime, which
					// gives access denied.
					if (!myFile.createNewFile()) {
						return errorStatus;
					}
				}
			} catch (IOException e) {
				return errorStatus;
			}
		}

		// Only a successful open records the flags and access mask, because every failure returns
		// before this point.
		flagsAndAttributes = flagsAndattributes;
		maskAccess = desiredAccess;
		deleteOnClose = false;

		return 0;
	}

	VolumeInfo getVolumeInfo() {
		VolumeInfo volumeInfo = new VolumeInfo();
		return volumeInfo;
	}

	FileStat getStat() {
		FileStat stat = new FileStat();
		return stat;
	}

	public int GetFileID() {
		return this.mFileID;
	}

	// reports a fixed time; mytime is not used
	static void spliterTime(int mytime, int myTimeLow[], int myTimeHigh[]) {
		long myTimeTicks = (12244534 + 11644473600L) * 10000000L;
		// The cast keeps the low 32 bits of the tick count and the shift gives the high 32 bits.
		myTimeLow[0] = (int) (myTimeTicks);
		myTimeHigh[0] = (int) (myTimeTicks >> 32);
	}

	/**
	 * Appends one record chosen by fsInformationClass at the packet's current position and returns
	 * 0. For any other class it writes nothing and returns invalid-parameter.
	 */
	int queryVolumeInfo(int fsInformationClass, RdpPacket out) {
		int myReturn = 0;
		VolumeInfo volumeInfo;

		volumeInfo = getVolumeInfo();
		switch (fsInformationClass) {
		case 1: // FileFsVolumeInformation
			out.setLittleEndian32(0); // vol_creation_time low
			out.setLittleEndian32(0); // vol_creation_time high
			out.setLittleEndian32(volumeInfo.serial);
			// Label length in bytes, two per UTF-16 char; "myLabel" gives 14.
			out.setLittleEndian32(volumeInfo.label.length() * 2);
			out.set8(0); // no support_objects
			byte nameBytes[] = volumeInfo.label.getBytes(Charset.forName("UTF-16LE"));
			int oi = out.getPosition();
			out.copyFromByteArray(nameBytes, 0, oi, nameBytes.length);
			// The position is set explicitly to just past the name bytes, whatever
			// copyFromByteArray did with it.
			out.setPosition(oi + volumeInfo.label.length() * 2);
			break;

		case 3: // FileFsSizeInformation
			out.setLittleEndian32(volumeInfo.blocks); // total_alloc_units low
			out.setLittleEndian32(0); // total_alloc_units high
			out.setLittleEndian32(volumeInfo.bfree); // caller_avail_alloc_units
			// low
			out.setLittleEndian32(0); // caller_avail_alloc_units high
			// Integer division: bsize is reported in 512-byte sectors, rounded down.
			out.setLittleEndian32(volumeInfo.bsize / 512); // sectors_per_alloc_unit
			out.setLittleEndian32(512); // bytes_per_sector
			break;

		case 5: // FileFsAttributeInformation
			out.setLittleEndian32(0x00000003); // fs attributes -
												// FILE_CASE_SENSITIVE_SEARCH |
												// FILE_CASE_PRESERVED_NAMES
			out.setLittleEndian32(0x000000ff); // max length of filename
			out.setLittleEndian32(volumeInfo.type.length() * 2);
			nameBytes = volumeInfo.type.getBytes(Charset.forName("UTF-16LE"));
			oi = out.getPosition();
			out.copyFromByteArray(nameBytes, 0, oi, nameBytes.length);
			out.setPosition(oi + volumeInfo.type.length() * 2);
			break;

		default:
			myReturn = Constants.RD_STATUS_INVALID_PARAMETER;
			break;
		}

		return myReturn;
	}

	/**
	 * <p>
	 * 获取文件信息，包括文件时间、属性、大小等。
	 * </p>
	 */
	int getInfo(int infoLevel, RdpPacket out) {
		// Returns 0 after appending the record for infoLevel. For other levels it writes nothing
		// and returns invalid-parameter.
		int myReturn = 0;
		// Placeholders only; spliterTime overwrites both before any value is written.
		int[] myTimeHigh = {345679};
		int[] myTimeLow = {316799};

		FileStat stat = getStat();

		if (stat == null) {
			myReturn = Constants.RD_STATUS_ACCESS_DENIED;
			return myReturn;
		}

		switch (infoLevel) {
		case 4: // FileBasicInformation
			// The creation and access fields both take this one result.
			spliterTime(stat.getCreateTime(), myTimeLow, myTimeHigh);
			out.setLittleEndian32(myTimeLow[0]); // create_access_time low
			out.setLittleEndian32(myTimeHigh[0]); // create_access_time high
			out.setLittleEndian32(myTimeLow[0]); // access_time low
			out.setLittleEndian32(myTimeHigh[0]); // access_time high
			spliterTime(stat.modifyTime, myTimeLow, myTimeHigh);
			out.setLittleEndian32(myTimeLow[0]); // write access time
			out.setLittleEndian32(myTimeHigh[0]);
			spliterTime(stat.changeTime, myTimeLow, myTimeHigh);
			out.setLittleEndian32(myTimeLow[0]); // change_access_time low
			out.setLittleEndian32(myTimeHigh[0]); // change_access_time high
			// Attributes come from the disk through myFile, not from stat.
			putAttributesNT(myFile, out); // file_attributes
			break;

		case 5: // FileStandardInformation
			// The size fills the low word with the high word fixed at zero, and serves as both
			// allocation size and end of file.
			out.setLittleEndian32(stat.size); // allocation_size low
			out.setLittleEndian32(0); // allocation_size high
			out.setLittleEndian32(stat.size); // end_of_file low
			out.setLittleEndian32(0); // end_of_file high
			out.setLittleEndian32(stat.nlink); // number_of_links
			out.set8(0); // delete_pending
			// isDir ignores the mode and checks mFilePath on disk. Any path that is not a regular
			// file, including one that no longer exists, reports as a directory.
			out.set8(isDir(stat.mode) ? 1 : 0); // directory
			break;

		case 35: // FileAttributeTagInformation
			putAttributesNT(myFile, out);
			out.setLittleEndian32(0);
			break;

		default:
			myReturn = Constants.RD_STATUS_INVALID_PARAMETER;
			break;
		}

		return myReturn;
	}

	boolean isDir(int mode) {
		return RdpFileMgr.isDir(mFilePath);
	}

	/**
	 * Restarts enumeration: the cursor goes back to 0 and the names are read from disk again.
	 * list() gives null when myFile is not a readable directory, which hasChildren treats as
	 * empty. pattern must be a valid Java regex.
	 */
	public void setPatternToFindFirstTime(String pattern) {

		Pattern patt = null;
		patt = Pattern.compile(pattern);
		patternToFind = patt;
		indexFound = 0;
		children = myFile.list();
	}

	/**
	 * Moves indexFound past each name it tests, so the next call resumes after the last match;
	 * returns null once the list is used up. Needs children to be non-null, which queryDirectory
	 * checks through hasChildren first.
	 */
	public String findOnce() {
		for (;indexFound < children.length;) {
			String child = children[indexFound++];
			if(patternToFind.matcher(child).matches())
				return child;
		}
		return null;
	}

	/**
	 * Writes at most one directory record per call.
	 */
	public int queryDirectory(int infoLevel, String pattern, RdpPacket out) {
		int myReturn = Constants.RD_STATUS_NO_SUCH_FILE;
		switch (infoLevel) {
		case 3: // FileBothDirectoryInformation
			// An empty pattern keeps the current list and cursor, continuing the previous
			// enumeration.
			if (!pattern.equals("")) {
				// turn the wildcard name into a regular expression
				int mark = pattern.lastIndexOf('/');
				pattern = pattern.substring(mark + 1);
				// Other regex metacharacters are quoted, so they match literally.
				pattern = Pattern.quote(pattern);
				pattern = pattern.replace("*", "\\E.*\\Q");
				pattern = pattern.replace("?", "\\E.\\Q");
				
				setPatternToFindFirstTime(pattern);
			}

			// With no list or an empty one, a single zero byte is written and the no-such-file
			// status set above is returned.
			if (hasChildren()) {
				String child = findOnce();
				if (child == null) {
					myReturn = -2147483642; // STATUS_NO_MORE_FILES
					break;
				}
				String absPath = this.getAbsPath();
				String myFilePath = absPath + "/" + child;
				File childFile = new File(myFilePath);
				// A listed name that is gone from disk writes one zero byte and still returns
				// no-such-file.
				if (!childFile.exists()) {
					out.set8(0);
					break;
				}

				// Leaves the 8 bytes before the time fields as they already are in the packet.
				out.incrementPosition(8);
				// Only the last write time is filled; the create, access and change helpers just
				// skip their 8 bytes.
				putCreateTime(out);
				putLastAccessTime(childFile, out);
				putLastWriteTime(childFile, out);
				putChangeWriteTime(childFile, out);
				// The same 64-bit length fills two consecutive fields.
				putFileLength(childFile, out);
				putFileLength(childFile, out);
				putAttributesNT(childFile, out);
				// One byte holding the name's length in bytes plus a two-byte terminator, e.g. 12
				// for "a.txt"; the next 7 bytes are skipped.
				out.set8(child.length() * 2 + 2);
				out.incrementPosition(7);

				// output file name length and its data
				out.set8(0);
				out.incrementPosition(24);
				out.putString(child, true);
				myReturn = 0;
			} else {
				out.set8(0);
			}
			break;

		default:
			myReturn = Constants.RD_STATUS_INVALID_PARAMETER;
			break;
		}

		return myReturn;
	}

	public boolean hasChildren() {
		return (children != null && children.length != 0);
	}

	/**
	 * Skips the 8-byte field without reading file.
	 */
	public void putLastAccessTime(File file, RdpPacket out) {
		out.incrementPosition(8);
	}

	/**
	 * Drops the sub-second part, shifts from the 1970 epoch to 1601 and scales to 100-ns ticks. A
	 * lastModified of 0 gives 11644473600 × 10^7 = 116444736000000000, written as low and then
	 * high 32 bits.
	 */
	public void putLastWriteTime(File file, RdpPacket out) {
		long mstime = file.lastModified();
		mstime = (mstime / 1000 + 11644473600L) * 10000000L;
		int myl = (int) (0xFFFFFFFFL & mstime);
		int myh = (int) (mstime >> 32);
		out.setLittleEndian32(myl); // last_write_time low
		out.setLittleEndian32(myh); // last_write_time high
	}

	public void putChangeWriteTime(File file, RdpPacket out) {
		out.incrementPosition(8);
	}

	/**
	 * Masking keeps the raw low 32 bits and the shift gives the high ones; a length of 2^32 + 5
	 * writes 5 and then 1.
	 */
	public void putFileLength(File file, RdpPacket out) {
		long length = file.length();
		int myl = (int) (0xFFFFFFFFL & length);
		int myh = (int) (length >> 32);

		out.setLittleEndian32(myl); // filesize low
		out.setLittleEndian32(myh); // filesize high
	}

	public int myCreateNotify(int infoLevel) {
		return 0;
	}

	/**
	 * Reads the request body from inp at fixed offsets for each class and returns 0 or a status
	 * code; out is not written.
	 */
	public int mySetInformation(int infoLevel, RdpPacket inp, RdpPacket out) {
		int myReturn = 0;
		int mylow1, myhigh1;
		long last_access_time = 0;
		long last_write_time = 0;
		long change_write_time = 0;

		switch (infoLevel) {
		case 0x0a:// FileRenameInformation
			inp.incrementPosition(4);// skip Length
			inp.incrementPosition(26);// skip Padding, ReplaceIfExists and RootDirectory
			int length = inp.getLittleEndian32();// UINT32 FileNameLength;

			// length counts bytes, two per char, so any name of 256 or more chars is refused
			// before it is read.
			if (length <= 0 || length / 2 >= 256) {//max path length limit
				return Constants.RD_STATUS_INVALID_PARAMETER;
			}

			String newname = inp.getStringAndConvertToUNIXPath(length);
			// The new name is appended directly to the base path, not to this file's own
			// directory.
			StringBuilder fullPathNamebuilder = new StringBuilder(mParentPath);
			fullPathNamebuilder.append(newname);
			String newPathName = fullPathNamebuilder.toString();
			newPathName = newPathName.replace('\\', '/');
			File destFile = new File(newPathName);

			// The base check runs first, so renameTo is never tried outside the base; either
			// failure gives access denied.
			if (!isInsideBase(destFile) || !myFile.renameTo(destFile)) {
				myReturn = Constants.RD_STATUS_ACCESS_DENIED;
			}
			break;

		case 0x0d:// FileDispositionInformation,deleteflag
			// Read only to advance inp; the call below is made whatever the flag holds.
			inp.getLittleEndian32(); // delete pending flag
			deleteDirectoryOnExit(myFile);
			break;

		case 0x04: // FileBasicInformation
			inp.incrementPosition(4);// skip Length
			inp.incrementPosition(24); // skip Padding
			inp.getLittleEndian32(); // creation_time low, ignored
			inp.getLittleEndian32(); // creation_time high, ignored
			mylow1 = inp.getLittleEndian32(); // last_access_time low
			myhigh1 = inp.getLittleEndian32(); // last_access_time high
			// A zero pair means the client left that time unset, so the variable stays 0.
			if (mylow1 != 0 || myhigh1 != 0) {
				last_access_time = Utilities.uniteIntToLong(myhigh1, mylow1);
			}
			mylow1 = inp.getLittleEndian32(); // last_write_time low
			myhigh1 = inp.getLittleEndian32(); // last_write_time high
			if (mylow1 != 0 || myhigh1 != 0) {
				last_write_time = Utilities.uniteIntToLong(myhigh1, mylow1);
			}
			mylow1 = inp.getLittleEndian32(); // change_time low
			myhigh1 = inp.getLittleEndian32(); // change_time high
			if (mylow1 != 0 || myhigh1 != 0) {
				change_write_time = Utilities.uniteIntToLong(myhigh1, mylow1);
			}
			mylow1 = inp.getLittleEndian32(); // file attributes, ignored
			long myTime = 0;
			// Uses whichever of write and change time is non-zero, or the earlier one when both
			// are set. For example, write 0 and change 5·10^7 picks the change time.
			if (last_write_time == 0 || change_write_time == 0)
				if (last_write_time > 0)
					myTime = last_write_time;
				else
					myTime = change_write_time;
			else
				myTime = Math.min(last_write_time, change_write_time);
			if (last_write_time != 0 || change_write_time != 0) {
				// 100-ns ticks since 1601 to seconds since 1970
				myTime = myTime / 10000000L - 11644473600L;
				// setLastModified takes milliseconds. Ticks of 116444736000000000 become second 0,
				// the Unix epoch.
				myFile.setLastModified(myTime * 1000);
			}

			break;

		case 0x13: // FileAllocationInformation
		case 0x14: // FileEndOfFileInformation
			// The value is read to consume it; the file's size is not changed here.
			inp.incrementPosition(28); // skip Length and Padding
			inp.getLittleEndian32();
			break;

		default:
			myReturn = Constants.RD_STATUS_INVALID_PARAMETER;
			break;
		}

		return myReturn;
	}

	/**
	 * Writes the whole buffer at offset and reports its length in myReturn[0]. Returns 1 for a
	 * directory, or invalid-handle with 0 bytes on any I/O error.
	 */
	public int myWrite(byte[] write_data_buffer, int offset, int[] myReturn) {
		int myret = 0;

		if (myFile.isDirectory()) {
			myret = 1;
		} else {
			try {
				// Mode "rws" makes each write reach storage, content and metadata, before it
				// returns.
				RandomAccessFile raf = new RandomAccessFile(myFile, "rws");
				try {
					// Seeking past the end and then writing extends the file.
					raf.seek(offset);
					raf.write(write_data_buffer);
					myReturn[0] = write_data_buffer.length;
				} finally {
					raf.close();
				}
			} catch (IOException e) {
				myReturn[0] = 0;
				myret = Constants.RD_STATUS_INVALID_HANDLE;
			}
		}
		return myret;
	}

	/**
	 * Fills read_data_buffer from offset and puts the byte count in myReturn[0]. Returns 1 for a
	 * directory, or invalid-handle with 0 bytes on an I/O error.
	 */
	public int myRead(byte[] read_data_buffer, int offset, int[] myReturn) {

		int myret = 0;

		if (myFile.isDirectory()) {
			myret = 1;
		} else {
			try {
				RandomAccessFile raf = new RandomAccessFile(myFile, "r");
				try {
					raf.seek(offset);

					// Reads at most the buffer's length and may return fewer bytes.
					myReturn[0] = raf.read(read_data_buffer);

					// read returns -1 at end of file, which is reported as 0 bytes.
					if (myReturn[0] < 0)
						myReturn[0] = 0;
				} finally {
					raf.close();
				}
			} catch (IOException e) {
				myReturn[0] = 0;
				myret = Constants.RD_STATUS_INVALID_HANDLE;
			}
		}

		return myret;

	}

	public int deviceControl(int ioControlCode, RdpPacket in, RdpPacket out) {
		int myReturn = 0;
		if (ioControlCode >> 16 == 20 && ioControlCode >> 16 == 9) {
			int i1 = ioControlCode >> 2;
			i1 = i1 & 0xFFF;// function code, not used
			myReturn = 0;
		} else {
			myReturn = Constants.RD_STATUS_INVALID_PARAMETER;
		}
		return myReturn;
	}

	/**
	 * NORMAL is added only when the entry is neither a directory nor hidden. That check comes
	 * before the read-only test, so a plain read-only file gets 0x81.
	 */
	public void putAttributesNT(File file, RdpPacket out) {
		int attributes = 0;
		if (file.isDirectory())
			attributes |= 0x10; // FILE_ATTRIBUTE_DIRECTORY

		if (file.isHidden())
			attributes |= 0x02; // FILE_ATTRIBUTE_HIDDEN

		if (attributes == 0)
			attributes |= 0x80; // FILE_ATTRIBUTE_NORMAL

		if (!file.canWrite()) {
			attributes |= 0x01; // FILE_ATTRIBUTE_READONLY
		}
		out.setLittleEndian32(attributes);
	}

	public void putCreateTime(RdpPacket out) {
		out.incrementPosition(8);
	}
	
	/**
	 * Turns any backslash in the stored path into a slash.
	 */
	public String getAbsPath() {
		return myFile.toString().replace("\\", "/");
	}
	
	public static void deleteDirectoryOnExit(File file) {
	}
}
