package com.dalnerex.SmartMusic;

/**
 * Started by a shake: vibrates, does the chosen shake action (yaoIndex: lamp power, next preset
 * colour, next local track, play/pause), then after a second lets the next shake count.
 */
final class ShakeAlertThread extends Thread {
   final SoundControl control;

   ShakeAlertThread(SoundControl control) {
      this.control = control;
   }

   @Override
   public void run() {
      control.vibrator.vibrate(300);
      switch (control.yaoIndex) {
         case 0:
            control.handler.obtainMessage(6, 1, 0).sendToTarget();
            break;
         case 1:
            control.lampColor = control.presetColors[control.presetColorIndex];
            control.presetColorIndex = (control.presetColorIndex + 1) % control.presetColors.length;
            control.handler.obtainMessage(6, 0, 0).sendToTarget();
            break;
         case 2:
            BTUartService.getInstance().playNext();
            break;
         case 3:
            BTUartService.getInstance().togglePlayPause();
            break;
      }
      try {
         Thread.sleep(1000L);
      }
      catch (InterruptedException e) {
         e.printStackTrace();
      }
      SoundControl.clearShakeFlag(control);
   }
}
