package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * Once Bluetooth is on and there is no link, asks for the paired list, which connects the saved
 * speaker ("save_device") by itself or lets the user choose. Done once; stops with the activity.
 */
final class ScanTimerTask extends TimerTask {
   final SoundControl control;

   ScanTimerTask(SoundControl control) {
      this.control = control;
   }

   @Override
   public void run() {
      if (control.destroyed) {
         cancel();
         return;
      }
      if (control.firstScan && control.bluetoothAdapter != null && control.bluetoothAdapter.isEnabled()
            && !BTUartService.getInstance().isConnected(false)) {
         control.firstScan = false;
         control.handler.sendEmptyMessage(1);
      }
   }
}
