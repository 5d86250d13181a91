package com.dalnerex.SmartMusic;

import android.content.Intent;
import android.view.View;

/**
 * Local music: opens Music_play, handing it lamp on, pai index and lamp mode through the service.
 */
final class LocalMusicClickListener implements View.OnClickListener {
   final SoundControl control;

   LocalMusicClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      BTUartService service = BTUartService.getInstance();
      service.lampPowerOn = control.lampPowerOn;
      service.paiIndex = control.paiIndex;
      service.lampModeIndex = control.lampModeIndex;
      control.localMusicMode = true;
      control.startActivity(new Intent(control, Music_play.class));
   }
}
