package com.dalnerex.SmartMusic;

/**
 * Redraws the shown page and everything refreshViews covers.
 */
final class RefreshRunnable implements Runnable {
   final SoundControl control;

   RefreshRunnable(SoundControl control) {
      this.control = control;
   }

   @Override
   public void run() {
      control.showMenuPage();
   }
}
