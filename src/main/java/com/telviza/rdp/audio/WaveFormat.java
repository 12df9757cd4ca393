/*
 * Mutable record of one wave format entry: tag, channels, sample and byte rates, block alignment,
 * bits per sample, extra-data size and extra bytes. Negotiation fills entries from the server list
 * and writes the accepted ones back in its reply.
 */
package com.telviza.rdp.audio;

public class WaveFormat {
  int tag;
  int channels;
  int samplesPerSec;
  int avgBytesPerSec;
  int blockAlign;
  int bitsPerSample;
  /**
   * Extra-data length as sent by the server; it can exceed buffer.length, which is capped at 256.
   */
  int size;
  byte[] buffer = null;

  public int getAvgBytesPerSec() {
    return avgBytesPerSec;
  }

  public int getBitsPerSample() {
    return bitsPerSample;
  }

  public int getBlockAlign() {
    return blockAlign;
  }

  public byte[] getBuffer() {
    return buffer;
  }

  public int getChannels() {
    return channels;
  }

  public int getSamplesPerSec() {
    return samplesPerSec;
  }

  public int getSize() {
    return size;
  }

  public int getTag() {
    return tag;
  }

  public void setAvgBytesPerSec(int value) {
    this.avgBytesPerSec = value;
  }

  public void setBitsPerSample(int value) {
    this.bitsPerSample = value;
  }

  public void setBlockAlign(int value) {
    this.blockAlign = value;
  }

  public void setBuffer(byte[] buffer) {
    this.buffer = buffer;
  }

  public void setChannels(int value) {
    this.channels = value;
  }

  public void setSamplesPerSec(int value) {
    this.samplesPerSec = value;
  }

  public void setSize(int value) {
    this.size = value;
  }

  public void setTag(int value) {
    this.tag = value;
  }
  
  /**
   * Copies the six numeric audio fields only; size and buffer keep their defaults of 0 and null.
   */
  public WaveFormat clone() {
    WaveFormat rt = new WaveFormat();
    rt.avgBytesPerSec = this.avgBytesPerSec;
    rt.bitsPerSample = this.bitsPerSample;
    rt.blockAlign = this.blockAlign;
    rt.channels = this.channels;
    rt.samplesPerSec = this.samplesPerSec;
    rt.tag = this.tag;
    return rt;
  }

}
