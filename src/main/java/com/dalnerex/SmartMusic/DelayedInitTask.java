package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * Five seconds after start, redraws the screen with what the speaker has reported by then.
 */
final class DelayedInitTask extends TimerTask {
   final SoundControl control;

   DelayedInitTask(SoundControl control) {
      this.control = control;
   }

   @Override
   public void run() {
      if (!control.destroyed) {
         control.handler.post(control.refreshTask);
      }
   }
}
