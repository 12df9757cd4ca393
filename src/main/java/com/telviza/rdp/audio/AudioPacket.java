/*
 * Holds a wave PDU with its tick, packet index and arrival time; the constructor leaves completion
 * at 0.
 */
package com.telviza.rdp.audio;

import com.telviza.rdp.RdpPacket;

public class AudioPacket {
  RdpPacket packet;
  int tick;
  int index;
  long arrive;
  long completion;

  public AudioPacket(RdpPacket packetData, int tick, int index, long arrive) {
    this.packet = packetData;
    this.tick = tick;
    this.index = index;
    this.arrive = arrive;
  }
}
