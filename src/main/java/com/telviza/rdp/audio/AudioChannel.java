/*
 * Handles the rdpsnd sound channel: process reassembles server PDUs that may span several incoming
 * packets into one static buffer, then processSoundPacket acts on each complete PDU by its opcode.
 * Negotiation records the accepted PCM formats in the shared static formats array, replies with
 * that list and creates one AudioDriver per accepted format. Wave data goes to the driver at the
 * PDU's format index, and a completion PDU is sent after the last fragment. The reassembly buffer,
 * opcode, tick, format and packet index are static, so all instances share them. Wave data is
 * dropped until a negotiation has created mAudioDrivers.
 */
package com.telviza.rdp.audio;

import com.telviza.rdp.RdesktopException;
import com.telviza.rdp.RdpPacket;
import com.telviza.rdp.RdpPacket_Localised;
import com.telviza.rdp.crypto.CryptoException;
import com.telviza.rdp.rdp5.VChannel;

import java.io.IOException;

public class AudioChannel extends VChannel {
  /**
   * Opcode of the PDU being assembled, kept between process calls so a PDU can continue in the
   * next packet.
   */
  static int packetOpcode;
  static RdpPacket packet = null;

  /**
   * Header fields of the latest wave PDU; tick is reported back in the completion call.
   */
  static int tick = 0;
  static int format = 0;
  static int packetIndex = 0;
  public static final int PROTOCOL_VERSION = 6;
  /**
   * Cap on the extra format bytes kept and echoed per format.
   */
  public static final int MAX_CBSIZE = 256;

  public static final int MAX_FORMATS = 10;

  static int formatCount = 0;
  /**
   * Preallocated to MAX_FORMATS entries and refilled in place on each negotiation.
   */
  static WaveFormat[] formats;
  static {
    formats = new WaveFormat[MAX_FORMATS];
  }
  /**
   * Used for close and volume PDUs, and only while deviceOpen is true.
   */
  public static AudioDriver currentDriver = null;

  public static final int PACK_STAT_INITIAL = 0;
  public static final int PACK_STAT_IDLE = 1;
  public static final int PACK_STAT_PROCESSING_WAVE_PDU = 2;

  public static final int MAX_QUEUE = 50;

  /**
   * Receive time in ms of the current wave; soundSendCompletion reports the time elapsed since it,
   * and it is reset to 0 after the last fragment.
   */
  public static long mReceivedFromNetworkTimeStamp = 0;
  
  /**
   * One driver per accepted format, indexed by the format number in wave PDUs; null before the
   * first negotiation and after release.
   */
  AudioDriver[] mAudioDrivers = null;

  /**
   * Set once a negotiation reply is sent, so a later negotiation first resets state.
   */
  boolean rdpsnd_negotiated = false;
  
  int currentFormat = 0;

  boolean deviceOpen = false;
  
  private SoundParameters mSoundParameters;

  /**
   * Create new AudioChannel
   * 
   * @param name
   *          The channel name
   * @param flg
   *          The channel option flags
   * @param sndParam
   *          The parameters for the audio channel
   */
  public AudioChannel(String name, int flg, SoundParameters sndParam) {
    // Replaces the shared static format entries, so creating another channel discards formats
    // negotiated earlier.
    for (int i = 0; i < formats.length; i++) {
      formats[i] = new WaveFormat();
    }
    mSoundParameters = sndParam;
    set_mcs_id(1006);
  }

  /**
   * Allocates size + 4 bytes and writes a header of the type and the body size, each as a 16-bit
   * little-endian value; callers then write the body after it, e.g. size 4 gives an 8-byte packet.
   */
  public RdpPacket_Localised initSoundPacket(int type, int size)
      throws RdesktopException {
    RdpPacket_Localised s = new RdpPacket_Localised(size + 4);
    s.setLittleEndian16(type);
    s.setLittleEndian16(size);
    return s;

  }

  @Override
  public String name() {
    return "rdpsnd";
  }

  @Override
  public int flags() {
    return flags;
  }

  @Override
  public void release() {
    // Closes each non-null driver and drops the array, so later wave PDUs are ignored until the
    // next negotiation.
    if (mAudioDrivers != null) {
      for (int i = 0; i < mAudioDrivers.length; i++) {
        if (mAudioDrivers[i] != null) {
          mAudioDrivers[i].waveOutClose();
        }
        mAudioDrivers[i] = null;
      }
      mAudioDrivers = null;
    }
  }

  @Override
  public void process(RdpPacket inPacket) throws RdesktopException,
      IOException, CryptoException {

    while (!inPacket.reachEnd()) {
      // No PDU is in progress when the buffer is null or has zero size, so a new 4-byte header is
      // read.
      if (packet == null || packet.size() <= 0) {
        // A header is an opcode byte, one skipped byte and a 16-bit little-endian body length;
        // with fewer than 4 bytes left the rest of this input is not read.
        if (inPacket.getEnd() - inPacket.getPosition() < 4)
          return;
        packetOpcode = inPacket.get8();
        inPacket.incrementPosition(1);
        int len = inPacket.getLittleEndian16();
        if (len <= 0)
          return;
        packet = new RdpPacket_Localised(len);
        // Setting the end to len makes reachEnd true once len body bytes have been copied.
        packet.markEnd(len);
        packet.setPosition(0);
      } else {
        int len = Math.min(inPacket.getEnd() - inPacket.getPosition(), packet
            .getEnd()
            - packet.getPosition());
        // Wave PDUs copy their first 12 bytes on their own so the copy stops exactly at 12; the
        // next pass drops 4 input bytes there. E.g. 30 input bytes for a 100-byte PDU: 12 copied,
        // then len = min(18, 88) = 18, 4 skipped, 14 copied, position 26.
        if (packetOpcode == AudioConstant.RDPSND_WRITE) {
          if (packet.getPosition() < 4 + 8) {
            len = Math.min(len, 4 + 8 - packet.getPosition());
          } else if (packet.getPosition() == 4 + 8) {
            // skip the 4 extra byte pdu is not constructed continuous -
            // no length
            inPacket.incrementPosition(4);
            len -= 4;
          }
        }
        packet.copyFromPacket((RdpPacket_Localised) inPacket, inPacket
            .getPosition(), packet.getPosition(), len);
        packet.incrementPosition(len);
        inPacket.incrementPosition(len);
      }
      // The finished body is rewound and dispatched; isLast of the input packet is passed on so a
      // completion is sent only after the final fragment.
      if (packet.reachEnd()) {
        packet.setPosition(0);
        processSoundPacket(packetOpcode, packet, inPacket.isLast());
        packet.resetSize();
      }
    }
  }
  
  /**
   * Reads the body from position 0; opcodes without a case here are ignored.
   */
  void processSoundPacket(int opcode, RdpPacket soundPacket, boolean isLast)
      throws RdesktopException, IOException, CryptoException {
    switch (opcode) {
    case AudioConstant.RDPSND_CLOSE:
      if (deviceOpen) {
        currentDriver.waveOutClose();
        deviceOpen = false;
      }
      break;

    case AudioConstant.RDPSND_WRITE:
      // Wave header: 16-bit tick, 16-bit format index, one packet-index byte and 3 skipped bytes;
      // the rest of the body is audio.
      AudioChannel.tick = soundPacket.getLittleEndian16();
      AudioChannel.format = soundPacket.getLittleEndian16();
      AudioChannel.packetIndex = soundPacket.get8();
      soundPacket.incrementPosition(3);

      // Plays data only when negotiation has built drivers and the index is inside the array;
      // otherwise the PDU is dropped and no completion is sent.
      if (format < MAX_FORMATS && mAudioDrivers != null
          && format >= 0 && format < mAudioDrivers.length) {
        mReceivedFromNetworkTimeStamp = System.currentTimeMillis();
        {
          // A value of -1 means no wave awaits completion, so the first fragment's index is the
          // one reported.
          if (lastAudioPacketIndex < 0) {
            mReceivedFromNetworkTimeStamp = System.currentTimeMillis();
            lastAudioPacketIndex = packetIndex;
          }
          int audioDataSize = soundPacket.getEnd()
              - soundPacket.getPosition();
          AudioDriver driver = mAudioDrivers[format];
          // A null driver means the factory gave none for this format; its data is skipped, but
          // the completion is still sent.
          if (driver != null) {
            driver.write(
                ((RdpPacket_Localised) soundPacket).getDataBuffer(),
                soundPacket.getPosition(), audioDataSize);
          }
          // After the last fragment the saved index is reported and the state is cleared, so the
          // next wave starts fresh.
          if (isLast) {
            soundSendCompletion(AudioChannel.tick, lastAudioPacketIndex);

            lastAudioPacketIndex = -1;
            mReceivedFromNetworkTimeStamp = 0;
          }
        }
      }
      
      break;

    case AudioConstant.RDPSND_SET_VOLUME:
      // Two 16-bit levels, left then right, applied only while the device is open.
      int volLeft = soundPacket.getLittleEndian16();
      int volRight = soundPacket.getLittleEndian16();
      if (deviceOpen) {
        currentDriver.waveOutVolume(volLeft, volRight);
      }
      break;

    case AudioConstant.RDPSND_PING:
      processPing(soundPacket);
      break;

    case AudioConstant.RDPSND_NEGOTIATE:
      processNegotiate(soundPacket);
      break;

    case AudioConstant.RDPSND_REC_NEGOTIATE:
      processRecNegotiate(soundPacket);
      break;

    }
  }

  /**
   * -1 means no wave fragment is awaiting a completion.
   */
  public int lastAudioPacketIndex = -1;

  void setVolume(RdpPacket inPacket) throws RdesktopException, IOException,
      CryptoException {
  }

  /**
   * Replies with the ping's 16-bit tick followed by a 16-bit zero.
   */
  void processPing(RdpPacket inPacket) throws RdesktopException, IOException,
      CryptoException {
    int tick = inPacket.getLittleEndian16();
    RdpPacket_Localised out = initSoundPacket(0x2306, 4);
    out.setLittleEndian16(tick);
    out.setLittleEndian16(0);
    out.markEnd();
    send_packet(out);
  }

  void processRecNegotiate(RdpPacket inPacket) throws RdesktopException,
      IOException, CryptoException {
  }

  void processNegotiate(RdpPacket inPacket) throws RdesktopException,
      IOException, CryptoException {
    // Skips 14 header bytes before the format count; pad and version are echoed in the reply.
    inPacket.incrementPosition(2 + 4 + 8);
    int inFormatCount = inPacket.getLittleEndian16();
    int pad = inPacket.get8();
    int version = inPacket.getLittleEndian16();
    inPacket.incrementPosition(1);

    if (rdpsnd_negotiated) {
      rdpsnd_reset_state();
    }

    int totalFormatSize = 0;
    int i;
    formatCount = 0;
    // Each format entry has an 18-byte fixed part (2+2+4+4+2+2+2), so the list is parsed only when
    // checkRem passes for that many bytes; otherwise formatCount stays 0 and an empty list is
    // sent.
    if (inPacket.checkRem(18 * inFormatCount)) {
      for (i = 0; i < inFormatCount; i++) {
        // Parses into formats[formatCount], so a rejected format is overwritten by the next one
        // and the accepted ones stay packed from index 0.
        WaveFormat format = formats[formatCount];
        format.setTag(inPacket.getLittleEndian16());
        format.setChannels(inPacket.getLittleEndian16());
        format.setSamplesPerSec(inPacket.getLittleEndian32());
        format.setAvgBytesPerSec(inPacket.getLittleEndian32());
        if (format.getAvgBytesPerSec() == 22050) {
          format.setAvgBytesPerSec(22050);
        }

        format.setBlockAlign(inPacket.getLittleEndian16());
        format.setBitsPerSample(inPacket.getLittleEndian16());
        format.setSize(inPacket.getLittleEndian16());

        // Keeps at most MAX_CBSIZE extra bytes and skips the rest; e.g. size 300 keeps 256 and
        // skips 44, while the size field still holds 300.
        int readcnt = format.getSize();
        if (readcnt > 0) {
          int discardcnt = 0;
          if (format.getSize() > MAX_CBSIZE) {
            readcnt = MAX_CBSIZE;
            discardcnt = format.getSize() - MAX_CBSIZE;
          }
          byte[] myBuffer = new byte[readcnt];
          inPacket.copyToByteArray(myBuffer, 0, inPacket.getPosition(), readcnt);

          format.setBuffer(myBuffer);

          inPacket.incrementPosition(readcnt);

          inPacket.incrementPosition(discardcnt);
        }

        // only PCM formats with 1 or 2 channels and 8 or 16 bits are accepted
        if (format.getTag() != 1
            || (format.getChannels() != 1 && format.getChannels() != 2)
            || (format.getBitsPerSample() != 8 && format.getBitsPerSample() != 16))
          continue;

        // Sums the extra bytes kept (at most 256 per format) to size the reply.
        totalFormatSize += readcnt;

        formatCount++;

        // At MAX_FORMATS the loop stops and the remaining entries are not read.
        if (formatCount >= MAX_FORMATS)
          break;
      }
    }
    

    // Body is 20 fixed bytes plus 18 per format plus the extra bytes kept; e.g. two formats
    // without extras give 56.
    RdpPacket_Localised out = initSoundPacket(0x0207, formatCount
        * 18 + 20 + totalFormatSize);

    int rdpsnd_flags = AudioConstant.RDPSND_FLAG_RECORD | 0x3;
    
    out.setLittleEndian32(rdpsnd_flags);
    out.setBigEndian32(-1);
    out.setBigEndian32(0);

    out.setBigEndian16(0);

    out.setLittleEndian16(formatCount);
    out.set8(pad);
    out.setLittleEndian16(version);
    out.set8(pad);

    // Drivers are built in reply order, so a wave PDU's format index picks the driver for that
    // format.
    mAudioDrivers = new AudioDriver[formatCount];

    for (i = 0; i < formatCount; i++) {
      WaveFormat format = formats[i];
      out.setLittleEndian16(format.getTag());

      out.setLittleEndian16(format.getChannels());

      out.setLittleEndian32(format.getSamplesPerSec());
      out.setLittleEndian32(format.getAvgBytesPerSec());
      out.setLittleEndian16(format.getBlockAlign());
      out.setLittleEndian16(format.getBitsPerSample());
      // Writes the extra length capped at MAX_CBSIZE, matching the bytes copied after it.
      out.setLittleEndian16(Math.min(format.getSize(), MAX_CBSIZE));

      if (format.getSize() > 0) {
        out.copyFromByteArray(format.getBuffer(), 0, out.getPosition(),
            Math.min(format.getSize(), MAX_CBSIZE));
        out.incrementPosition(Math.min(format.getSize(), MAX_CBSIZE));
      }
      AudioDriver driverItem = createDriver(format);
      mAudioDrivers[i] = driverItem;

    }
    out.markEnd();
    send_packet(out);

    rdpsnd_negotiated = true;
  }

  /**
   * Closes all drivers and clears the open and negotiated flags before a new format list is read.
   */
  void rdpsnd_reset_state() {
    release();
    deviceOpen = false;
    rdpsnd_negotiated = false;
  }

  void soundSendCompletion(int tick, int packetIndex)
      throws RdesktopException, IOException, CryptoException {
    // Body: 16-bit ms elapsed since the stored receive time, the packet index byte and a zero
    // byte.
    RdpPacket_Localised out = initSoundPacket(AudioConstant.RDPSND_COMPLETION, 4);
    
    long ctm = System.currentTimeMillis();
    int tickCount = (int)(ctm-mReceivedFromNetworkTimeStamp);
    
    out.setLittleEndian16(tickCount);
    out.set8(packetIndex);
    out.set8(0);
    out.markEnd();
    send_packet(out);
  }

  public AudioDriver createDriver(WaveFormat format) {
    // Delegates to the factory in SoundParameters.
    AudioDriver rt = mSoundParameters.mAudioDriverMgr.create(format);
    return rt;
  }

  boolean rdpSndAutoSelect() {
    return true;
  }
}
