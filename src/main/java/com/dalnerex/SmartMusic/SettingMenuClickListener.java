/*
 * One listener serves the seven settings rows, telling them apart by view id. Bluetooth is
 * switched off at once, and the switch icon and status line are updated here; switching it on goes
 * through the system's request dialog instead. The pai and shake rows step an index through a
 * label array, save it and show the new label. The other rows hand off to the paired list, the
 * handler's search, the about dialog or the app's exit.
 */
package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

/**
 * The settings page: Bluetooth switch, pai and shake choice (each click takes the next one),
 * paired speakers, search, about and exit.
 */
final class SettingMenuClickListener implements View.OnClickListener {
   final SoundControl control;

   SettingMenuClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.setting_menu_00:
            if (control.bluetoothAdapter.isEnabled()) {
               control.bluetoothAdapter.disable();
               control.bluetoothEnabled = false;
               control.btSwitchView.setImageResource(R.drawable.switch_off);
               control.statusText.setText(R.string.str_bt_is_close);
            } else {
               // onActivityResult (request code 1) shows the outcome and enables the switch again.
               control.btSwitchView.setEnabled(false);
               control.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            }
            break;
         case R.id.setting_menu_01:
            // Steps through the labels and wraps: with three labels, index 2 gives (2 + 1) % 3 =
            // 0. The index is saved before sendLampState runs.
            control.paiIndex = (control.paiIndex + 1) % control.settingLabels.length;
            control.prefsStore.putInt("save_pai", control.paiIndex);
            control.paiValueText.setText(control.settingLabels[control.paiIndex]);
            control.sendLampState();
            break;
         case R.id.setting_menu_02:
            // Only saved and shown here; ShakeAlertThread reads yaoIndex when the next shake
            // comes.
            control.yaoIndex = (control.yaoIndex + 1) % control.lampButtonLabels.length;
            control.prefsStore.putInt("save_yao", control.yaoIndex);
            control.yaoValueText.setText(control.lampButtonLabels[control.yaoIndex]);
            break;
         case R.id.setting_menu_03:
            // Passes false where the handler's message 1 passes true, for the same paired list.
            SoundControl.showPairedDeviceDialog(control, false, true);
            break;
         case R.id.setting_menu_04:
            control.handler.sendEmptyMessage(13);
            break;
         case R.id.setting_menu_05:
            SoundControl.showAboutDialog(control);
            break;
         case R.id.setting_menu_06:
            Myapp.getInstance().exitApp();
            break;
      }
   }
}
