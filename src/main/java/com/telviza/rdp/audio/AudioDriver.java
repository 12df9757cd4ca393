/*
 * Output device interface: the channel writes wave bytes from each wave PDU, closes drivers on
 * release or close PDUs and sets volume.
 */
package com.telviza.rdp.audio;

public abstract class AudioDriver {
  public abstract boolean waveOutOpen();

  public abstract void waveOutClose();

  public abstract void waveOutVolume(int leftVol, int rightVol);

  public abstract void write(byte[] data, int toffset, int ttun);
  public abstract void write(short[] shortData, int toffset, int ttun);
}
