/*
 * Taps open the phone's system sound settings screen; nothing is sent to the speaker and nothing
 * is saved.
 */
package com.dalnerex.SmartMusic;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Sound setting: opens the phone's sound settings.
 */
final class SoundSettingClickListener implements View.OnClickListener {
   final SoundControl control;

   SoundSettingClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      control.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
   }
}
