/*
 * Tapping the remote starts another app by its package name when that app is installed. Otherwise
 * it only shows a short toast in the page's language.
 */
package com.dalnerex.SmartMusic;

import android.view.View;
import android.widget.Toast;

/**
 * The remote: opens the remote app, whose key frames come back as ACTION_IR_Send broadcasts.
 */
final class RemoteClickListener implements View.OnClickListener {
   final SoundControl control;

   RemoteClickListener(SoundControl control) {
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      String remoteApp = "com.dalnerex.Media";
      // getLaunchIntentForPackage gives null for a package it can't find, so installation is
      // checked before launching.
      if (SoundControl.isPackageInstalled(control, remoteApp)) {
         control.startActivity(control.getPackageManager().getLaunchIntentForPackage(remoteApp));
      } else {
         Toast.makeText(control, control.isChinese ? "未安装遥控器" : "The remote is not installed", Toast.LENGTH_SHORT).show();
      }
   }
}
