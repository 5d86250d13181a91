package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The lamp swatch: switches the lamp on or off.
 */
final class LampColorClickListener implements View.OnClickListener {
   final SoundControl control;

   LampColorClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      control.applyLampColor(true);
   }
}
