package com.dalnerex.SmartMusic;

import android.widget.SeekBar;

/**
 * The volume bar on page 1: sends the volume where the user lets go.
 */
final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final SoundControl control;

   VolumeSeekBarListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      BTUartService.getInstance().setVolume(seekBar.getProgress());
   }
}
