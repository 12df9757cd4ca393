/*
 * Channel settings: the driver factory used during negotiation, plus quality and stereo choices as
 * int codes, defaulting to medium and stereo.
 */
package com.telviza.rdp.audio;

public class SoundParameters {
  public IAudioDriverMgr mAudioDriverMgr;
  public int mSoundQuality = 1;
  public static final int STEREO_SOUND = 1;
  public static final int MONO_SOUND = 0;
  public int mMonoStereoSound = STEREO_SOUND;
  public static final int SOUND_QUALITY_HIGH = 0;
  public static final int SOUND_QUALITY_MEDIUM = 1;
  public static final int SOUND_QUALITY_LOW = 2;
  public static final int SOUND_QUALITY_DYNAMIC = 3;
}
