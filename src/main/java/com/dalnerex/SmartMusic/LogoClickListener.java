package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The title logo: shows the about dialog.
 */
final class LogoClickListener implements View.OnClickListener {
   final SoundControl control;

   LogoClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      SoundControl.showAboutDialog(control);
   }
}
