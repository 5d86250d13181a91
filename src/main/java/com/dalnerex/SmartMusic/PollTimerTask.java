package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * While linked, asks the speaker for its lamp status (answered by 0x8A/01 into parsePacket).
 */
final class PollTimerTask extends TimerTask {
   final SoundControl control;

   PollTimerTask(SoundControl control) {
      this.control = control;
   }

   @Override
   public void run() {
      if (control.destroyed) {
         cancel();
         return;
      }
      BTUartService.getInstance().sendSync();
   }
}
