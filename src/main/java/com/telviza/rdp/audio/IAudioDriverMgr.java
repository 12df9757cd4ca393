/*
 * Builds one driver per negotiated format; null means that format is skipped.
 */
package com.telviza.rdp.audio;

public interface IAudioDriverMgr {
  public AudioDriver create(WaveFormat format);
}
