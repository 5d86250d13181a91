package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * Network music: puts the speaker in Bluetooth mode (3) and highlights network music.
 */
final class NetworkMusicClickListener implements View.OnClickListener {
   final SoundControl control;

   NetworkMusicClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      control.localMusicMode = false;
      BTUartService.getInstance().switchMode(3, 1);
      control.showMenuPage();
   }
}
