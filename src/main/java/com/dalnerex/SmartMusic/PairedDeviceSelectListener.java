package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

/**
 * A device chosen from the paired list is connected; the item after the devices searches.
 */
final class PairedDeviceSelectListener implements DialogInterface.OnClickListener {
   final SoundControl control;

   PairedDeviceSelectListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      if (which < control.foundDeviceList.size()) {
         control.targetDevice = (BluetoothDevice) control.foundDeviceList.get(which);
         control.handler.sendEmptyMessage(2);
      } else {
         control.handler.sendEmptyMessage(13);
      }
   }
}
