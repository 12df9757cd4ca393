/* Part of the stand-in server (see StandInServer): the command numbers of src/main/jni/softhub.h, same names. */
package com.telviza.standin;

final class SoftHubCommands {
	static final int SH_HEADER_SIZE = 6;
	static final int SH_PROTOCOL_MAJOR = 1;
	static final int SH_PROTOCOL_MINOR = 0;

	static final int SH_C2S_LOGON = 0x0001;

	static final int SH_S2C_SERVER_HELLO = 0x1001;
	static final int SH_S2C_SERVER_PROGRESS = 0x1002;
	static final int SH_S2C_SET_DISCONNECTED_FLG = 0x1003;
	static final int SH_S2C_CLIP_WINDOW = 0x1004;
	static final int SH_S2C_SET_CURSOR_POSITION = 0x1005;
	static final int SH_S2C_INVALID_VERSION = 0x1006;

	private SoftHubCommands() {
	}
}
