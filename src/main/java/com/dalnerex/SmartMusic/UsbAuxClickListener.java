package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * USB aux: puts the speaker in mode 8; its 0x81 answer highlights the icon.
 */
final class UsbAuxClickListener implements View.OnClickListener {
   final SoundControl control;

   UsbAuxClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      BTUartService.getInstance().switchMode(8, 1);
   }
}
