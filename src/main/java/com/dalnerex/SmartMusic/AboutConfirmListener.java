/*
 * Dismisses the dialog whose button was pressed, whatever the button index; the stored
 * SoundControl plays no part in the click.
 */
package com.dalnerex.SmartMusic;

import android.content.DialogInterface;

/**
 * Closes the about dialog.
 */
final class AboutConfirmListener implements DialogInterface.OnClickListener {
   final SoundControl control;

   AboutConfirmListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
