/*
 * Turns the main screen's broadcasts into changes of SoundControl's fields and views. Found
 * devices fill the fixed foundDevices array until it is full. The end of a search this screen
 * started closes the progress dialog and lists those devices. Adapter on/off updates the switch
 * image and the status line. A finished bonding of targetDevice starts the connect through handler
 * message 2. The service's status codes set the status text, and IR frames are passed on to the
 * speaker through the shared BTUartService instance.
 */
package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The main screen's broadcasts: found devices and the end of a search, adapter on/off, a finished
 * bonding (connects), the service's status codes (status line) and frames to pass to the speaker.
 */
final class BluetoothEventReceiver extends BroadcastReceiver {
   final SoundControl control;

   BluetoothEventReceiver(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
         // Devices found after the array is full are dropped, so foundDeviceCount never exceeds
         // foundDevices.length; with room for 10, the eleventh ACTION_FOUND changes nothing.
         if (control.foundDeviceCount < control.foundDevices.length) {
            control.foundDevices[control.foundDeviceCount++] = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
         }
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
         // Only a search this screen started ends in the list of found devices.
         if (control.searchStarted) {
            control.searchStarted = false;
            control.progressDialog.dismiss();
            SoundControl.showFoundDeviceDialog(control);
         }
      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
         // ERROR is the default when the extra is missing; it and the turning states match neither
         // branch and leave everything unchanged.
         int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
         if (state == BluetoothAdapter.STATE_ON) {
            control.bluetoothEnabled = true;
            control.btSwitchView.setImageResource(R.drawable.switch_on);
            control.statusText.setText(R.string.title_disconnect);
         } else if (state == BluetoothAdapter.STATE_OFF) {
            control.bluetoothEnabled = false;
            control.btSwitchView.setImageResource(R.drawable.switch_off);
            control.statusText.setText(R.string.str_bt_is_close);
         }
      } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
         // The device chosen from the found list is connected once its bonding is done.
         BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
         // Any device's bonding arrives here; only a bonded device equal to targetDevice sends
         // message 2, the same message FoundDeviceSelectListener sends for a choice that is
         // already bonded.
         if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED
               && device.equals(control.targetDevice)) {
            control.handler.sendEmptyMessage(2);
         }
      } else if ("com.dalnerex.ZKModel.ACTION_BT_status".equals(action)) {
         int status = intent.getIntExtra("status", 0);
         // Codes 2, 3 and 10 call getName on the service's current device, so that device must be
         // set when they arrive; 11 and 12 show the disconnected title, and other codes leave the
         // text as it is.
         BluetoothDevice device = BTUartService.getInstance().device;
         switch (status) {
            case 2:
               control.statusText.setText((control.isChinese ? "正在连接 " : "Connecting ") + device.getName());
               break;
            case 3:
               control.statusText.setText((control.isChinese ? "已连接 " : "Connected ") + device.getName());
               break;
            case 10:
               control.statusText.setText(control.getString(R.string.title_connect_failed) + " " + device.getName());
               break;
            case 11:
            case 12:
               control.statusText.setText(R.string.title_disconnect);
               break;
         }
      } else if ("com.dalnerex.Media.ACTION_IR_Send".equals(action)) {
         // The frame goes out as received, with the same second argument 1 that DelayedSendTask
         // and the other sendFrame calls use.
         BTUartService.getInstance().sendFrame(intent.getByteArrayExtra("frame"), 1);
      }
   }
}
