/*
 * Sets currentPage from the tapped menu view's id, 1 to 4, and has showMenuPage draw that page.
 */
package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The four bottom menu images: shows page 1-4.
 */
final class MainMenuClickListener implements View.OnClickListener {
   final SoundControl control;

   MainMenuClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      // Any other id keeps the previous page, which showMenuPage then draws again.
      switch (v.getId()) {
         case R.id.text_main_menu1:
            control.currentPage = 1;
            break;
         case R.id.text_main_menu2:
            control.currentPage = 2;
            break;
         case R.id.text_main_menu3:
            control.currentPage = 3;
            break;
         case R.id.text_main_menu4:
            control.currentPage = 4;
            break;
      }
      control.showMenuPage();
   }
}
