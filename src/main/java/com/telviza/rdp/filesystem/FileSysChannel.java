/*
 * Answers file-system requests arriving on the "rdpdr" virtual channel. process reads a four-byte
 * tag from each packet and either sends handshake replies (connect, host name, capabilities,
 * device list) or passes the body to processIRP. processIRP reads a fixed request header, decodes
 * arguments according to the major function, and calls a static RdpFileMgr method that returns a
 * status and may write reply bytes. sendCompletion then wraps the device id, completion id,
 * status, result and reply bytes in an "rDCI" packet. Apart from what the constructor sets on
 * VChannel, no state survives between requests.
 */
package com.telviza.rdp.filesystem;

import com.telviza.rdp.RdesktopException;
import com.telviza.rdp.RdpPacket;
import com.telviza.rdp.RdpPacket_Localised;
import com.telviza.rdp.crypto.CryptoException;
import com.telviza.rdp.device.DeviceMgr;
import com.telviza.rdp.rdp5.VChannel;

import java.io.IOException;

/**
 * The only fields declared here are static constants, so each request is decoded and answered
 * within a single process call.
 */
public class FileSysChannel extends VChannel {
    // I/O request packet (IRP) major functions
    static final int IRP_MJ_CREATE = 0x00;

    static final int IRP_MJ_CLOSE = 0x02;

    static final int IRP_MJ_READ = 0x03;

    static final int IRP_MJ_WRITE = 0x04;

    static final int IRP_MJ_QUERY_INFORMATION = 0x05;

    static final int IRP_MJ_SET_INFORMATION = 0x06;

    static final int IRP_MJ_QUERY_VOLUME_INFORMATION = 0x0a;

    static final int IRP_MJ_DIRECTORY_CONTROL = 0x0c;

    static final int IRP_MJ_DEVICE_CONTROL = 0x0e;

    static final int IRP_MJ_LOCK_CONTROL = 0x11;

    // directory control packet minor functions
    static final int IRP_MN_QUERY_DIRECTORY = 0x01;

    static final int IRP_MN_NOTIFY_CHANGE_DIRECTORY = 0x02;

    /**
     * When the change-notify path reports this status, processIRP still sends a completion at
     * once, with zero reply bytes.
     */
    static final int RD_STATUS_PENDING = 0x00000103;

    static final int RD_STATUS_NOTIFY_ENUM_DIR = 0xC000010C;

    static final int RD_STATUS_NOT_IMPLEMENTED = 0x00000001;

    // Return status errors
    static final int RD_STATUS_DEVICE_OFF_LINE = 0x80000010;

    static final int RD_STATUS_SUCCESS = 0x00000000;

    static final int RD_STATUS_CANCELLED = 0xC0000120;

    static final int RD_STATUS_INVALID_HANDLE = 0xC0000008;

    static final int RD_STATUS_NO_SUCH_FILE = 0xC000000F;

    static final int RD_STATUS_ACCESS_DENIED = 0xC0000022;

    static final int RD_STATUS_FILE_IS_A_DIRECTORY = 0xC00000BA;

    static final int RD_STATUS_NOT_SUPPORTED = 0xC00000BB;

    static final int RD_STATUS_INVALID_PARAMETER = 0xC000000D;

    static final int RD_STATUS_INVALID_DEVICE_REQUEST = 0xC0000010;

    static final int RD_STATUS_TIMEOUT = 0xC0000102;

    static final int RD_STATUS_DEVICE_BUSY = 0x80000011;

    static final int RD_STATUS_DEVICE_PAPER_EMPTY = 0x8000000E;

    static final int RD_STATUS_DEVICE_POWERED_OFF = 0x8000000F;

    static final int RD_STATUS_NO_MORE_FILES = 0x80000006; /*
	 * Returned at the end
	 * of a directory scan
	 */

    static final int RD_STATUS_OBJECT_NAME_COLLISION = 0xC0000035;

    static final int RD_STATUS_DISK_FULL = 0xC000007F;

    public FileSysChannel(String name, int flags) {
        // Sets the same constant that flags() returns and fixes the MCS channel id at 1004, so
        // every instance uses the same channel.
        this.flags = (0x80000000 | 0x00800000);

        set_mcs_id(1004);

    }

    @Override
    public String name() {
        return "rdpdr";
    }

    @Override
    public int flags() {
        return 0x80000000 | 0x00800000;
    }

    @Override
    public void process(RdpPacket data) throws RdesktopException, IOException,
			CryptoException {
        // Each packet starts with a four-byte ASCII tag. Copying it out and advancing past it
        // means every handler starts reading at the body.
        byte[] bytes = new byte[4];
        data.copyToByteArray(bytes, 0, data.getPosition(), 4);
        data.incrementPosition(4);
        String TYPE = new String(bytes);
        if (TYPE.equals("rDRI")) {
            processIRP(data);
        } else if (TYPE.equals("rDnI")) {
            // The connect reply goes out before the host name.
            sendConnectPacket();
            sendHostName();
        } else if (TYPE.equals("rDPS")) {
        } else if (TYPE.equals("rDCC")) {
            // Capabilities are sent first, then the device list.
            sendClientCapabilty();
            sendAvailable();
        } else if (TYPE.equals("rDrd")) {
            // This 32-bit value is read and discarded. rDPS, RPCP and any unknown tag get no
            // reply.
            data.getLittleEndian32();
        } else if (TYPE.equals("RPCP")) {
        }

    }

    /**
     * Reads five little-endian 32-bit header fields, then arguments that depend on the major
     * function. Each branch sets status, result and retLen. Most branches reach the single
     * sendCompletion at the end, but the two directory-control cases send their own completion and
     * return. Status starts as invalid-device-request, so an unknown major function gets that
     * status with result 0 and no reply bytes.
     */
    void processIRP(RdpPacket packet) throws RdesktopException, IOException,
			CryptoException {

        int result = 0;
        // outPacket is built over this 1024-byte buffer. The query branches set retLen to the
        // position outPacket reached, and sendCompletion sends the first retLen bytes of
        // outBuffer.
        byte[] outBuffer = new byte[1024];
        outBuffer[0] = 0;
        int retLen = 0;
        RdpPacket outPacket = new RdpPacket_Localised(outBuffer, 0);
        RdpPacket_Localised int_packet = (RdpPacket_Localised) packet;
        int status = RD_STATUS_INVALID_DEVICE_REQUEST;

        // IRP header: device, file, completion id, major and minor function
        int deviceId = int_packet.getLittleEndian32();
        int fileId = int_packet.getLittleEndian32();
        int completionId = int_packet.getLittleEndian32();

        int major = int_packet.getLittleEndian32();
        int minor = int_packet.getLittleEndian32();

        switch (major) {
            case IRP_MJ_CREATE:
            // Desired access is read with getBigEndian32, and the next 8 bytes are skipped before
            // the attribute word.
            int desired_access = packet.getBigEndian32();
            packet.incrementPosition(8);
            int file_attr = packet.getLittleEndian32();
            int shared_access = packet.getLittleEndian32();
            int create_disposition = packet.getLittleEndian32();
            int create_options = packet.getLittleEndian32();
            int path_length = packet.getLittleEndian32();

            String path = "";
            // The length is in bytes and is halved for the check, so paths of up to 510 bytes are
            // read: 508 gives 254 and is read, while 512 gives 256 and leaves the path empty, as a
            // length of 0 does.
            if (path_length > 0 && (path_length / 2) < 256) {
                path = packet.getStringAndConvertToUNIXPath(path_length);
            }
            // A path with a ".." component is refused with access-denied before RdpFileMgr sees
            // it. The reply carries result 0 and one byte, outBuffer[0], which was zeroed above.
            if (hasParentReference(path)) {
                status = RD_STATUS_ACCESS_DENIED;
                result = 0;
                retLen = 1;
                break;
            }
            // A one-element array serves as an out parameter: myCreat stores the new file id in it
            // and returns the status.
            int[] fileIDRt = new int[1];
            status = RdpFileMgr.myCreat(deviceId, path, create_disposition,
                    shared_access, create_options, desired_access, fileIDRt);
            result = fileIDRt[0];
            retLen = 1;
            break;
            case IRP_MJ_CLOSE:
                // Close always reports success, whatever myClose does.
                RdpFileMgr.myClose(fileId);
                status = RD_STATUS_SUCCESS;
                break;
            case IRP_MJ_READ:
                int length = packet.getLittleEndian32();
                int offset = packet.getLittleEndian32();
                // The read buffer is sized to the requested length, and the reply length equals
                // the count myRead stores in rt, so a 4096-byte request that gets 100 back sends
                // 100 bytes.
                outBuffer = new byte[length];
                int[] rt = new int[1];
                rt[0] = 0;
                status = RdpFileMgr.myRead(fileId, outBuffer, offset, rt);
                result = rt[0];
                retLen = result;
                break;
            case IRP_MJ_WRITE:
                length = packet.getLittleEndian32();
                offset = packet.getLittleEndian32();
                // After length and offset, 24 bytes are skipped. The data follows, and the
                // position is then stepped past it.
                packet.incrementPosition(24);
                byte[] buffer = new byte[length];
                packet.copyToByteArray(buffer, 0, packet.getPosition(), length);
                packet.setPosition(packet.getPosition() + length);
                int[] rt1 = new int[1];
                rt1[0] = 0;
                status = RdpFileMgr.myWrite(fileId, buffer, offset, rt1);
                result = rt1[0];
                // The written byte count goes back as result, with one reply byte.
                retLen = 1;
                break;
            case IRP_MJ_QUERY_INFORMATION:
                int info_level = packet.getLittleEndian32();
                status = RdpFileMgr.queryInfomation(fileId, info_level, outPacket);
                // The query, set and volume branches all report the bytes RdpFileMgr wrote into
                // outPacket as both result and reply length.
                retLen = outPacket.getPosition();
                result = retLen;
                break;
            case IRP_MJ_SET_INFORMATION:

                int infoLevel = packet.getLittleEndian32();
                // mySetInformation reads its own arguments from the rest of the incoming packet.
                status = RdpFileMgr.mySetInformation(fileId, infoLevel, packet, outPacket);
                retLen = outPacket.getPosition();
                result = retLen;
                break;
            case IRP_MJ_QUERY_VOLUME_INFORMATION:

                info_level = packet.getLittleEndian32();
                status = RdpFileMgr.queryVolumeInfo(fileId, info_level, outPacket);
                retLen = outPacket.getPosition();
                result = retLen;
                break;
            case IRP_MJ_DIRECTORY_CONTROL:
                switch (minor) {
                    case IRP_MN_QUERY_DIRECTORY:
                        int fsInfoClass = packet.getLittleEndian32();
                        // One byte is skipped, the name length is read, then 23 more bytes are
                        // skipped to reach the name. Names of 1 to 509 bytes are read; any other
                        // length gives an empty filename.
                        packet.incrementPosition(1);
                        int pathLength = packet.getLittleEndian32();
                        packet.incrementPosition(23);
                        String filename;
                        if (pathLength > 0 && pathLength < 510) {
                            filename = packet.getStringAndConvertToUNIXPath(pathLength);
                        } else
                            filename = "";
                        status = RdpFileMgr.queryDirectory(fileId, fsInfoClass, filename, outPacket);
                        retLen = outPacket.getPosition();
                        result = retLen;
                        // result keeps the true length, which may be 0, but at least one byte is
                        // always sent.
                        if (retLen == 0)
                            retLen++; // can't return 0 length
                        // Sending here and returning keeps the shared sendCompletion below from
                        // sending a second reply.
                        sendCompletion(deviceId, completionId, status, result, outBuffer,
                                retLen);
                        return;
                    case IRP_MN_NOTIFY_CHANGE_DIRECTORY:
                        int len = packet.getLittleEndian32();
                        // Whatever status myCreateNotify returns, including pending, is sent
                        // straight away with result 0 and no reply bytes.
                        status = RdpFileMgr.myCreateNotify(fileId, len);
                        retLen = 0;
                        result = 0;
                        if(status == RD_STATUS_PENDING)  retLen = 0;
                        sendCompletion(deviceId, completionId, status, result, outBuffer,
                                retLen);
                       return;
                    default:
                        // An unknown minor function reaches the shared completion with
                        // invalid-parameter status.
                        status = RD_STATUS_INVALID_PARAMETER;
                }
                break;
            case IRP_MJ_DEVICE_CONTROL:
				// Output length, input length and the request code come first, then 20 bytes are
				// skipped. A new buffer of 20 + out_len bytes, with a new outPacket over it,
				// replaces the 1024-byte defaults, so an out_len of 100 allows 120 bytes.
				int out_len = packet.getLittleEndian32();
				int in_len = packet.getLittleEndian32();
				int request = packet.getLittleEndian32();
				packet.incrementPosition(20);
				outBuffer = new byte[20 + out_len];
				outPacket = new RdpPacket_Localised(outBuffer, 0);
				status = RdpFileMgr.deviceControl(fileId, request, packet, outPacket);
				retLen = outPacket.getPosition();
				result = retLen;
				break;
            case IRP_MJ_LOCK_CONTROL:
				int operation = packet.getLittleEndian32();
				// Success is reported. Nothing is written to outPacket, so its position, and with
				// it the reply length, stays 0.
				status = 0;
				retLen = outPacket.getPosition();
				result = retLen;
				
                break;
            default:
                // status keeps its starting value of invalid-device-request.
                break;
        }
        sendCompletion(deviceId, completionId, status, result, outBuffer, retLen);

    }

    /**
     * Splits on both forward and back slashes and matches only whole ".." components. "/a/../b"
     * returns true and "/a..b/c" returns false; an empty path splits to a single empty part and
     * returns false.
     */
    private static boolean hasParentReference(String path) {
        if (path == null) {
            return false;
        }
        for (String part : path.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    void sendAvailable() throws RdesktopException, IOException, CryptoException {
        // DeviceMgr builds the whole device announcement packet.
        send_packet(DeviceMgr.sendAvailable());
    }

    void sendClientCapabilty() throws RdesktopException, IOException,
            CryptoException {
        byte[] bits = {'r', 'D', 'P', 'C' };
        // 0x50 is exactly what is written: the 4-byte tag, a count of 5, then five blocks. Each
        // block starts with a 16-bit type (1 to 5) and a 16-bit length equal to its own size, 40
        // for the first and 8 for each other, so 4 + 4 + 40 + 4 × 8 = 80.
        int size = 0x50;
        RdpPacket_Localised packet = new RdpPacket_Localised(size);
        packet.copyFromByteArray(bits, 0, packet.getPosition(), bits.length);
        packet.incrementPosition(bits.length);
        packet.setLittleEndian32(5);
        packet.setLittleEndian16(0x1);
        packet.setLittleEndian16(40);
        packet.setLittleEndian32(0x1);
        packet.setLittleEndian32(0x2);
        packet.setLittleEndian16(2);
        packet.setLittleEndian16(5);
        packet.setLittleEndian16(1);
        packet.setLittleEndian16(5);
        packet.setLittleEndian16(0xffff);
        packet.setLittleEndian16(0);
        packet.setLittleEndian32(0);
        packet.setLittleEndian32(0x3);
        packet.setLittleEndian32(0x0);
        packet.setLittleEndian32(0x0);
        packet.setLittleEndian16(0x2);
        packet.setLittleEndian16(0x8);
        packet.setLittleEndian32(0x1);
        packet.setLittleEndian16(0x3);
        packet.setLittleEndian16(0x8);
        packet.setLittleEndian32(0x1);
        packet.setLittleEndian16(0x4);
        packet.setLittleEndian16(0x8);
        packet.setLittleEndian32(0x1);
        packet.setLittleEndian16(0x5);
        packet.setLittleEndian16(0x8);
        packet.setLittleEndian32(0x1);

        packet.markEnd();
        send_packet(packet);
    }

    void sendHostName() throws RdesktopException, IOException, CryptoException {
        byte[] bits = {'r', 'D', 'N', 'C' };
        // A 16-byte header (tag, two 16-bit values, a zero word and the name length) plus 14 name
        // bytes makes 30. Six characters fill the even bytes 0 to 10, and the odd bytes and the
        // last two stay zero.
        int size = 14;
        // UTF-16LE host name
        byte[] name = new byte[size];
        name[0] = (byte) 'w';
        name[2] = (byte) 'i';
        name[4] = (byte) 'n';
        name[6] = (byte) 'f';
        name[8] = (byte) 'o';
        name[10] = (byte) 'x';
        RdpPacket_Localised packet = new RdpPacket_Localised(16 + size);
        packet.copyFromByteArray(bits, 0, packet.getPosition(), bits.length);
        packet.incrementPosition(bits.length);
        packet.setLittleEndian16(0x63);
        packet.setLittleEndian16(0x72);
        packet.setLittleEndian32(0);
        // The length field counts every byte of the name array, including its trailing zero pair,
        // so it is 14 here.
        packet.setLittleEndian32(name.length);
        packet.copyFromByteArray(name, 0, packet.getPosition(), name.length);
        packet.incrementPosition(name.length);
        packet.markEnd();
        send_packet(packet);
    }

    void sendConnectPacket() throws RdesktopException, IOException,
            CryptoException {
        byte[] bits = {'r', 'D', 'C', 'C' };
        // 12 bytes in total: the tag, two 16-bit values and one 32-bit value written big-endian.
        int size = 12;
        RdpPacket_Localised packet = new RdpPacket_Localised(size);
        packet.copyFromByteArray(bits, 0, packet.getPosition(), bits.length);
        packet.incrementPosition(bits.length);
        packet.setLittleEndian16(0x1);
        packet.setLittleEndian16(0x5);
        packet.setBigEndian32(0x815ED39D);
        packet.markEnd();
        send_packet(packet);
    }

    @Override
    public void release() {

    }

    /**
     * Writes the tag, then device id, completion id, status and result as little-endian 32-bit
     * words, then the first length bytes of buffer. The packet is sized length + 20 to hold the
     * 20-byte header, so a one-byte reply is 21 bytes. length must not exceed buffer.length.
     */
    void sendCompletion(int device_id, int completion_id, int status,
            int result, byte[] buffer, int length) throws RdesktopException,
            IOException, CryptoException {
        byte[] bits = {'r', 'D', 'C', 'I' };

        RdpPacket_Localised packet = new RdpPacket_Localised(length + 20);
        packet.copyFromByteArray(bits, 0, packet.getPosition(), bits.length);
        packet.incrementPosition(bits.length);
        packet.setLittleEndian32(device_id);
        packet.setLittleEndian32(completion_id);
        packet.setLittleEndian32(status);
        packet.setLittleEndian32(result);
        packet.copyFromByteArray(buffer, 0, packet.getPosition(), length);
        packet.incrementPosition(length);

        packet.markEnd();
        send_packet(packet);

    }
}
