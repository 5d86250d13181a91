package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * Every second has the handler show the switch icon and status line for the adapter's state.
 */
final class StatusTimerTask extends TimerTask {
   final SoundControl control;

   StatusTimerTask(SoundControl control) {
      this.control = control;
   }

   @Override
   public void run() {
      if (control.destroyed) {
         cancel();
         return;
      }
      control.handler.sendEmptyMessage(4);
   }
}
