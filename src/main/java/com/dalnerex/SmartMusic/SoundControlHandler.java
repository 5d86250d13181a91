package com.dalnerex.SmartMusic;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Main-thread work of SoundControl: 1 paired list (saved speaker connects by itself), 2 connect
 * targetDevice, 4 switch icon and status line, 6 lamp power (arg1 1) or colour (arg1 0) from a
 * shake, 13 search new devices.
 */
final class SoundControlHandler extends Handler {
   final SoundControl control;

   SoundControlHandler(SoundControl control) {
      this.control = control;
   }

   @Override
   public void handleMessage(Message msg) {
      switch (msg.what) {
         case 1:
            SoundControl.showPairedDeviceDialog(control, true, true);
            break;
         case 2:
            BTUartService.getInstance().connectDevice(control.targetDevice);
            break;
         case 4:
            boolean on = control.bluetoothAdapter != null && control.bluetoothAdapter.isEnabled();
            control.btSwitchView.setImageResource(on ? R.drawable.switch_on : R.drawable.switch_off);
            if (!on) {
               control.statusText.setText(R.string.str_bt_is_close);
            } else if (control.firstStatus) {
               control.statusText.setText(R.string.title_disconnect);
            }
            control.firstStatus = false;
            break;
         case 6:
            control.applyLampColor(msg.arg1 == 1);
            break;
         case 13:
            // BluetoothEventReceiver fills foundDevices and, when the search ends, shows them.
            control.foundDeviceCount = 0;
            control.searchStarted = true;
            control.bluetoothAdapter.startDiscovery();
            control.progressDialog = ProgressDialog.show(control, "",
                  control.isChinese ? "正在搜索蓝牙音箱..." : "Searching for speakers...", true, true);
            break;
      }
   }
}
