package com.dalnerex.SmartMusic;

import com.dalnerex.ColorSelector.PaletteListener;

/**
 * A colour from the palette becomes the lamp colour: saved as "lastColor" and sent, lamp on.
 */
final class ColorChangeListener implements PaletteListener {
   final SoundControl control;

   ColorChangeListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onPaletteColorChanged(int color) {
      control.lampColor = color;
      control.prefsStore.putInt("lastColor", color);
      control.applyLampColor(false);
   }
}
