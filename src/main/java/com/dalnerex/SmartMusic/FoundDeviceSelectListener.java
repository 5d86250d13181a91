package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

/**
 * A device chosen from the found list: connected at once when bonded, otherwise bonded first
 * (BluetoothEventReceiver connects it when the bonding is done).
 */
final class FoundDeviceSelectListener implements DialogInterface.OnClickListener {
   final SoundControl control;

   FoundDeviceSelectListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      control.targetDevice = control.foundDevices[which];
      if (control.targetDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
         control.handler.sendEmptyMessage(2);
      } else {
         control.targetDevice.createBond();
      }
   }
}
