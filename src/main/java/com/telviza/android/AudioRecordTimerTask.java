/*
 * Each run forwards to ExeAudioRecordTimerTask on the static WHExplorerAty.explorerAty instance,
 * which must be set beforehand.
 */
package com.telviza.android;

import java.util.TimerTask;

class AudioRecordTimerTask extends TimerTask {

  @Override
  public void run() {
    WHExplorerAty.explorerAty.ExeAudioRecordTimerTask();
  }

}
