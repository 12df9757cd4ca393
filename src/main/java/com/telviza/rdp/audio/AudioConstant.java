/*
 * Opcode values for sound PDUs, the record capability flag and wave format tags. Playback opcodes
 * 1–7 are matched against the first header byte; among the 0x27–0x2b recording opcodes only
 * REC_NEGOTIATE is dispatched. WAVE_FORMAT_PCM equals tag 1, the only tag negotiation accepts.
 */
package com.telviza.rdp.audio;

public class AudioConstant {
  public final static int RDPSND_CLOSE = 1;
  public final static int RDPSND_WRITE = 2;
  public final static int RDPSND_SET_VOLUME = 3;
  public final static int RDPSND_UNKNOWN4 = 4;

  public final static int RDPSND_PING = 6;
  public final static int RDPSND_NEGOTIATE = 7;
  public final static int RDPSND_COMPLETION = 5;

  public final static int RDPSND_REC_NEGOTIATE = 0x27;
  public final static int RDPSND_REC_START = 0x28;

  public final static int RDPSND_REC_STOP = 0x29;
  public final static int RDPSND_REC_DATA = 0x2a;
  public final static int RDPSND_REC_SET_VOLUME = 0x2b;
  

  public final static int RDPSND_FLAG_RECORD = 0x800000;

  public final static int WAVE_FORMAT_PCM = 1;
  public final static int WAVE_FORMAT_ADPCM = 2;
  public final static int WAVE_FORMAT_ALAW = 6;
  public final static int WAVE_FORMAT_MULAW = 7;
  
  
}
