/*
 * Holds settings for the RDP client and integer device status codes.
 */
package com.telviza.rdp;

public class Constants {

    public static final boolean desktop_save = true;
    /**
     * encryption and licence are not final, so other code can change them at run time.
     */
    public static boolean encryption = true;
    public static boolean licence = true;
    public static final boolean SystemExit = true;
    /**
     * 0 matches none of WINDOWS, LINUX or MAC until something assigns OS.
     */
    public static int OS = 0;
    public static final int WINDOWS = 1;
    public static final int LINUX = 2;
    public static final int MAC = 3;

    // Device State
    public static final int RD_STATUS_SUCCESS = 0x00; // 成功,会话导通 00 00 00 00
    /**
     * The trailing bytes in these comments show each value lowest byte first, as stored in
     * little-endian order.
     */
    public static final int RD_STATUS_PENDING = 0x103; // (挂起, 填写请求数据)  03 01 00 00
    /**
     * Values with the top bit set wrap to negative ints; for example 0xC000010C is -1073741556, so
     * test these codes with == and not with < or >.
     */
    public static final int RD_STATUS_NOTIFY_ENUM_DIR = 0xC000010C; // 0c 01 00 c0
    public static final int RD_STATUS_NO_MORE_FILES = 0x80000006; // 无资源  06 00 00 80
    public static final int RD_STATUS_NOT_IMPLEMENTED = 0x01; // 设备存在错误,通知设备
    public static final int RD_STATUS_NO_SUCH_FILE = 0xC000000F; // 文件不存在 0f 00 00 c0
    public static final int RD_STATUS_INVALID_PARAMETER = 0xC000000D; // 0d 00 00 c0
    public static final int RD_STATUS_INVALID_DEVICE_REQUEST = 0xC0000010; // 不支持当前操作 10 00 00 c0
    public static final int RD_STATUS_ACCESS_DENIED = 0xC0000022; // 无权限访问 22 00 00 c0
    public static final int RD_STATUS_OBJECT_NAME_COLLISION = 0xC0000035; // 35 00 00 c0
    public static final int RD_STATUS_CANCELLED = 0xC0000120; // 取消 20 01 00 c0
    public static final int RD_STATUS_FILE_IS_A_DIRECTORY = 0xC00000BA; // 需要打开文件 但是却是目录本身 ba 00 00 c0
    public static final int RD_STATUS_NOT_SUPPORTED = 0xC00000BB; // 不支持open模式
    public static final int RD_STATUS_TIMEOUT = 0xC0000102; // 超时 02 01 00 c0
    public static final int RD_STATUS_INVALID_HANDLE = 0xC0000008; // 文件句柄不合法 08 00 00 c0
    public static final int RD_STATUS_DISK_FULL = 0xC000007F; // 磁盘空间不足 7f 00 00 c0

    public static final int RD_STATUS_DEVICE_OFF_LINE = 0x80000010; // 设备离线(磁盘为空) 10 00 00 80 
    public static final int RD_STATUS_DEVICE_POWERED_OFF = 0x8000000F; // 设备断电 0f 00 00 80 
    public static final int RD_STATUS_DEVICE_PAPER_EMPTY = 0x8000000E; // 设备清空,并且通知设备,并不中断会话,走纸错误  0e 00 00 80
    public static final int RD_STATUS_DEVICE_BUSY = 0x80000011; // 打印机忙,返回状态,并不中断会话 11 00 00 80
}
