package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * Two seconds after the first Back press, disarms the exit so Back only hints again.
 */
final class ExitTimerTask extends TimerTask {
   final SoundControl control;

   ExitTimerTask(SoundControl control) {
      this.control = control;
   }

   @Override
   public void run() {
      control.exitArmed = false;
   }
}
