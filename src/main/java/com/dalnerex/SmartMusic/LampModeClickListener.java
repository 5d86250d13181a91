/*
 * Maps the tapped mode image to lampModeIndex 0-4, stores it as "save_lamp_mode", sends the lamp
 * state and redraws the mode icons, in that order, so the saved, sent and shown modes agree.
 */
package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The five lamp mode images: selects mode 0-4, saves it and sends it with sendLampState.
 */
final class LampModeClickListener implements View.OnClickListener {
   final SoundControl control;

   LampModeClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      // A view with another id leaves lampModeIndex as it was, yet that value is still saved and
      // sent again.
      switch (v.getId()) {
         case R.id.img_lamp_mode0:
            control.lampModeIndex = 0;
            break;
         case R.id.img_lamp_mode1:
            control.lampModeIndex = 1;
            break;
         case R.id.img_lamp_mode2:
            control.lampModeIndex = 2;
            break;
         case R.id.img_lamp_mode3:
            control.lampModeIndex = 3;
            break;
         case R.id.img_lamp_mode4:
            control.lampModeIndex = 4;
            break;
      }
      control.prefsStore.putInt("save_lamp_mode", control.lampModeIndex);
      control.sendLampState();
      control.updateLampModeIcons();
   }
}
