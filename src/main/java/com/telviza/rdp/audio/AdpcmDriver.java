/*
 * Base audio driver that keeps the negotiated WaveFormat and exposes an output sample buffer and
 * its length, which start as null and 0.
 */
package com.telviza.rdp.audio;

public abstract class AdpcmDriver extends AudioDriver {
  
  public WaveFormat wf;
  
  private short[] mOut = null;
  private long mOutPcmDataLen = 0;
  
  public AdpcmDriver(WaveFormat wfObj) {
    this.wf = wfObj;
  }
  
  public int getChannels() {
    return wf.getChannels();
  }

  public void decode(byte[] pcmData, int offset, int length) {
  }

  
  public long getOutPcmDataLen() {
    return mOutPcmDataLen;
  }
  
  public short[] getOutPcmData() {
    return mOut;
  }
  
  
}
