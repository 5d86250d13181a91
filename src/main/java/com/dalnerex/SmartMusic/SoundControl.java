/*
 * Runs the main screen for a Bluetooth speaker with a mood lamp. It switches among four menu
 * pages, lists paired or discovered devices to pick from, and drives lamp mode, color and power by
 * sending byte frames through the BTUartService singleton. Frames coming back from the speaker
 * reach parsePacket, which updates shared fields such as lampPowerOn, lampColor, lampModeIndex,
 * paiIndex and funFlags, and then calls refreshViews to redraw icons and labels from them.
 * onCreate must run first, since it finds every view, reads saved settings, registers the
 * broadcast receiver and starts the timers and the accelerometer listener. onDestroy takes down
 * the sensor listener, the receiver and the service.
 */
package com.dalnerex.SmartMusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnerex.ColorSelector.ColorPalette;
import com.dalnerex.tools.DeviceManager;
import com.dalnerex.util.PrefsStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

/**
 * Acts as its own accelerometer listener for shake detection. Most fields are package-visible so
 * that the handler, listener and timer-task objects built with this instance can read and change
 * them directly.
 */
public class SoundControl extends Activity implements SensorEventListener {
   Timer timer;
   BluetoothAdapter bluetoothAdapter;
   BluetoothDevice targetDevice;
   DeviceManager deviceManager;
   Context context;
   TextView statusText;
   TextView titleText;
   TextView paiValueText;
   TextView yaoValueText;
   SeekBar lightSeekBar;
   LinearLayout page4Layout;
   RelativeLayout page1Layout;
   RelativeLayout page2Layout;
   LinearLayout menu05Layout;
   LinearLayout menu06Layout;
   ProgressDialog progressDialog;
   AlertDialog deviceDialog;
   AlertDialog confirmDialog;
   /**
    * 档案空间
    */
   PrefsStore prefsStore;
   /**
    * Reused for the what=13 message that showPairedDeviceDialog posts when nothing is bonded and a
    * search entry was requested.
    */
   Message pendingMessage;
   RelativeLayout page3Layout;
   ImageView lampColorView;
   ImageView btSwitchView;
   ImageView remoteView;
   ImageView logoView;
   ImageView mainMenu4View;
   ImageView mainMenu1View;
   ImageView mainMenu2View;
   ImageView mainMenu3View;
   ImageView lampModeView0;
   ImageView lampModeView1;
   ImageView lampModeView2;
   ImageView lampModeView3;
   ImageView lampModeView4;
   ImageView localMusicView;
   ImageView networkMusicView;
   ImageView tfMusicView;
   ImageView usbMusicView;
   ImageView soundSettingView;
   ImageView usbAuxView;
   ImageView lineAuxView;
   ImageView fmView;
   /**
    * 存放六个按键的文字view
    */
   LinearLayout menu01Layout;
   LinearLayout menu02Layout;
   LinearLayout menu03Layout;
   LinearLayout menu04Layout;
   // 取色器
   private ColorPalette colorPalette;
   private SensorManager sensorManager = null;
   /**
    * 震动
    */
   Vibrator vibrator = null;
   /**
    * 手机摇动之后为真。
    */
   boolean boolShake = false;
   //保存本地版本
   String myVersion = "";
   boolean firstLaunch = true;
   boolean connecting = false;
   boolean pairingActive = false;
   /**
    * 记录返回键是否已按过一次。
    */
   boolean exitArmed = false;
   boolean bluetoothReady = false;
   String savedDeviceAddress = "";
   String deviceNameText = "";
   String deviceAddressText = "";
   String statusInfo = "";
   String extraInfo = "";
   boolean firstConnect = true;
   boolean firstScan = true;
   boolean bluetoothScanning = false;
   boolean connectionClosed = false;
   boolean scanRequested = false;
   boolean reconnecting = false;
   boolean colorPending = false;
   boolean destroyed = false;
   int volume = 50;
   int lampPowerState = 0;
   int funFlags = 255;
   boolean deviceFound = false;
   boolean deviceBonded = false;
   boolean deviceConnected = false;
   boolean autoSearch = true;
   boolean lampPowerOn = false;
   boolean isChinese = true;
   boolean remotePage = false;
   boolean disconnectedFlag = false;
   boolean btButtonClicked = true;
   // 是否是本地播放模式
   boolean localMusicMode = true;
   int timerCount = 0;
   int retryCount = 0;
   int waitCount = 0;
   int pollCount = 0;
   String nameCache = "";
   /**
    * Only the first foundDeviceCount slots are read by showFoundDeviceDialog, so that count has to
    * stay within the fixed length of 10.
    */
   BluetoothDevice[] foundDevices = new BluetoothDevice[10];
   int foundDeviceCount = 0;
   /**
    * 用来显示当前的页面.1-4.
    */
   int currentPage = 1;
   /**
    * 摇一摇功能的说明文字。
    */
   String[] lampButtonLabels = {"开关灯", "切换亮灯颜色", "下一首", "播放/暂停"};
   String[] settingLabels = {"调节音量", "灯模式循环"};
   private String[] lampModeNames = {"正常模式","呼吸模式","闪灯模式","彩虹模式","音乐模式"};
   /**
    * yaoIndex indexes lampButtonLabels (0–3) and paiIndex indexes settingLabels (0–1).
    * refreshViews and onCreate read those arrays with them directly.
    */
   int yaoIndex = 0;
   int paiIndex = 0;
   /**
    * 气氛灯的模式。
    */
   int lampModeIndex = 0;
   /**
    * Set from 0x8d frames. When it is 9, row 9 of effectParams has just been overwritten from the
    * same frame.
    */
   int funCode = 0;
   /**
    * Not kept here on its own; refreshViews copies it from BTUartService each time it runs.
    */
   int speakerVolume = 15;
   boolean searchStarted = false;
   boolean lightSyncEnabled = true;
   boolean firstStatus = true;
   boolean bluetoothEnabled = false;
   int searchCount = 0;
   /**
    * A packed ARGB int in the form Android Color uses. A value of 0 forces the lamp off in
    * applyLampColor, and sendLampState substitutes a fallback color for it.
    */
   int lampColor = 0;
   /**
    * Captured once, from the first non-black color that arrives in an 0x8a frame, and then left
    * unchanged.
    */
   int defaultColor = 0;
   /**
    * Packed color ints in the same form as lampColor; presetColorIndex selects one of the four.
    */
   int[] presetColors = {16711680, 65280, 255, 16777215};
   int presetColorIndex = 0;
   /**
    * 保存绑定过的设备
    */
   List foundDeviceList = new ArrayList();
   /**
    * Parameters of the lamp effects.
    */
   int[][] effectParams = {{12, 12, 12, 12, 12}, {19, 8, 10, 17, 12}, {10, 12, 16, 10, 12}, {18, 12, 10, 17, 12},
         {17, 10, 12, 15, 12}, {19, 12, 12, 12, 12}, {6, 12, 12, 12, 12}, {12, 12, 12, 12, 19}, {12, 12, 12, 12, 6},
         {12, 12, 12, 12, 12}};
   /**
    * Each listener and task object gets this activity so it can call back into the fields and
    * static helpers here.
    */
   private BroadcastReceiver bluetoothReceiver = new BluetoothEventReceiver(this);
   private View.OnClickListener mainMenuClickListener = new MainMenuClickListener(this);
   private View.OnClickListener settingMenuClickListener = new SettingMenuClickListener(this);
   private View.OnClickListener lampModeClickListener = new LampModeClickListener(this);
   Handler handler = new SoundControlHandler(this);
   Runnable refreshTask = new RefreshRunnable(this);

   /**
    * 显示搜索到的设备列表
    */
   static void showFoundDeviceDialog(SoundControl control) {
      // Builds one "name\naddress" entry per discovered device, in array order. With no devices it
      // shows a toast instead of a dialog. The choice is handled by FoundDeviceSelectListener.
      if (control.foundDeviceCount > 0) {
         String[] items = new String[control.foundDeviceCount];
         for (int i = 0; i < control.foundDeviceCount; i++) {
            BluetoothDevice device = control.foundDevices[i];
            items[i] = device.getName() + "\n" + device.getAddress();
         }
         // The dialog is kept in deviceDialog so showPairedDeviceDialog can dismiss it before it
         // opens its own.
         control.deviceDialog = new AlertDialog.Builder(control)
               .setTitle(control.getString(R.string.select_string))
               .setSingleChoiceItems(items, 0, new FoundDeviceSelectListener(control)).show();
         return;
      }
      Toast.makeText(control, control.getString(R.string.title_bt_searing_none), Toast.LENGTH_SHORT).show();
   }

   /**
    * 显示已配对的设备列表，autoConnect 为真时遇到保存过的设备直接选中它。
    */
   static void showPairedDeviceDialog(SoundControl control, boolean autoConnect, boolean withSearchItem) {
      // Every bonded device is copied into foundDeviceList in iteration order, which is the list
      // the selection listener works from.
      Set<BluetoothDevice> bondedDevices = control.bluetoothAdapter.getBondedDevices();
      if (bondedDevices.size() > 0) {
         int size = bondedDevices.size();
         // The extra slot holds the "search new devices" entry, which is always last.
         String[] items = new String[withSearchItem ? size + 1 : size];
         control.foundDeviceList.clear();
         // The saved address is re-read from prefs on every call, so a device saved in the
         // meantime is picked up.
         control.savedDeviceAddress = control.prefsStore.getString("save_device");
         Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
         int index = 0;
         boolean savedDeviceFound = false;
         while (iterator.hasNext()) {
            BluetoothDevice device = iterator.next();
            control.foundDeviceList.add(device);
            // Bluetooth addresses are hex digits and colons, with no regex metacharacters, so
            // matches() acts as an exact comparison here. For example, with three bonded devices
            // and autoConnect true, where the second one matches: the first becomes items[0], the
            // second becomes targetDevice, a what=2 message is posted, and the loop stops without
            // showing a dialog.
            if (!autoConnect || !control.savedDeviceAddress.matches(device.getAddress())) {
               items[index] = device.getName() + "\n" + device.getAddress();
               index++;
               continue;
            }
            // 找到保存过的设备
            control.targetDevice = device;
            Message message = new Message();
            message.what = 2;
            control.handler.sendMessage(message);
            savedDeviceFound = true;
            break;
         }
         // index points just past the last name written. When no saved device matched, it equals
         // size, which is the extra slot.
         if (withSearchItem) {
            if (control.isChinese) {
               items[index] = "搜索新蓝牙音箱";
            } else {
               items[index] = "Search new devices";
            }
         }
         // When the saved device was found, no dialog opens and the what=2 message posted above
         // takes over.
         if (!savedDeviceFound) {
            if (control.deviceDialog != null && control.deviceDialog.isShowing()) {
               control.deviceDialog.dismiss();
            }
            control.deviceDialog = new AlertDialog.Builder(control)
                  .setTitle(control.getString(R.string.select_string))
                  .setSingleChoiceItems(items, 0, new PairedDeviceSelectListener(control)).show();
         }
         return;
      }
      // With no bonded devices at all, the search path is started through the handler (what=13)
      // rather than showing an empty list.
      if (withSearchItem) {
         control.pendingMessage = new Message();
         control.pendingMessage.what = 13;
         control.handler.sendMessage(control.pendingMessage);
      } else {
         Toast.makeText(control, control.getString(R.string.str_no_paired), Toast.LENGTH_SHORT).show();
      }
   }

   public static void logDebug(String msg) {
      // Logging is controlled entirely by BTUartService.logEnabled and always uses the tag
      // "BTtest".
      if (BTUartService.logEnabled) {
         Log.d("BTtest", msg);
      }
   }

   static boolean isBitSet(int val, int pos) {
      // Builds the mask 2^pos through floating point and casts it to int, so pos is meaningful for
      // 0–30. For example, val 47 has bits 0–3 and 5 set. With pos 4 the mask is 16 and 47 & 16 is
      // 0, so the result is false. With pos 5 the mask is 32 and 47 & 32 is 32, so the result is
      // true.
      int bitMask = (int)Math.pow(2D, pos);
      return (val & bitMask) == bitMask;
   }

   /**
    * Only NameNotFoundException is turned into false.
    */
   static boolean isPackageInstalled(Context context, String pkgName) {
      boolean flag = true;
      android.content.pm.PackageManager packageManager = context.getPackageManager();
      try {
         // The returned PackageInfo is ignored. Only whether the lookup throws decides the result.
         packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
      }
      catch (android.content.pm.PackageManager.NameNotFoundException e) {
         flag = false;
      }
      return flag;
   }

   /**
    * 关于对话框
    */
   static void showAboutDialog(SoundControl control) {
      // Title and message are picked by the device language, and the message ends with myVersion,
      // which onCreate filled from the package info.
      AlertDialog.Builder builder = new AlertDialog.Builder(control);
      if (control.isChinese) {
         builder.setTitle("示例音响科技");
         builder.setMessage("网址：http://www.speakerco.example\n版本：" + control.myVersion);
      } else {
         builder.setTitle("All Rights Reserved For Speakerco");
         builder.setMessage("Website：http://speakerco.example\nVersion：" + control.myVersion);
      }
      builder.setPositiveButton(control.getString(R.string.dialog_confirm), new AboutConfirmListener(control));
      builder.show();
   }

   static void clearShakeFlag(SoundControl control) {
      // Clearing the flag re-arms onSensorChanged so that the next strong shake is acted on again.
      control.boolShake = false;
   }

   /**
    * called when no further activity can be done and application should run
    * state.
    */
   @Override
   protected void onDestroy() {
      // The sensor listener and the Myapp registration are removed outside the try. The rest is
      // wrapped so that an exception, such as unregisterReceiver throwing for a receiver that is
      // not registered, is only printed and super.onDestroy still runs.
      sensorManager.unregisterListener(this);
      Myapp.getInstance().unregisterActivity(this);
      try {
         this.destroyed = true;
         this.bluetoothScanning = false;
         this.connectionClosed = false;
         // The service singleton is released here, so a new instance of this activity has to set
         // up the connection again.
         BTUartService.getInstance().release();
         unregisterReceiver(this.bluetoothReceiver);//取消注册广播接收器
         this.finish();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      super.onDestroy();
   }

   /**
    * 处理回退键和正常退出
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back works as a two-press exit. The first press shows a toast, sets exitArmed and
      // schedules ExitTimerTask for 2 seconds later. A press while exitArmed is still true stops
      // any playing media and exits through Myapp. Every other key goes to the default handling.
      boolean flag = true;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (!this.exitArmed) {
            Toast.makeText(this, 
               this.context.getString(R.string.str_return_exit_confrim), Toast.LENGTH_SHORT).show();
            this.exitArmed = true;
            (new Timer()).schedule(new ExitTimerTask(this), 2000L);
         } else {
            // Local playback is stopped before exitApp so that audio from the service's
            // MediaPlayer does not continue.
            if (BTUartService.getInstance().mediaPlayer != null
                  && BTUartService.getInstance().mediaPlayer.isPlaying())
               BTUartService.getInstance().mediaPlayer.stop();
            Myapp.getInstance().exitApp();
         }
      } else {
         flag = super.onKeyDown(keyCode, event);
      }
      return flag;
   }

   /**
    * Building the main menu.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Returns true without adding any items.
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Every item is consumed with no action.
      return true;
   }

   /**
    * Processing with a miniature phone running in the background.
    */
   @Override
   protected void onPause() {
      super.onPause();
   }

   /**
    * after being paused.
    */
   @Override
   protected void onResume() {
      super.onResume();
      // Redraws from the current fields, since frames may have changed them while paused. This
      // relies on onCreate having found all the views.
      refreshViews();
   }

   /**   
      process the parsed frame data
    */   
   protected final int parsePacket(byte[] rawData){
        // Frame layout: bytes 0–1 are sync, byte 2 is the payload length, byte 3 is the command,
        // byte 4 is the sub-command, and parameters start at byte 5. The array must hold at least
        // 5 bytes, and more for the branches below that read further.
        int len = rawData[2] & 0xFF;        	
      int cmd1 = rawData[3]&0xFF;
      int cmd2 = rawData[4]&0xFF;
      
      int param1 = 0;
      // A zero-length payload leaves param1 at 0 instead of reading byte 5.
      if(len>0)
         param1 = rawData[5]&0xFF;
      
      // Commands 0x82, 0x83, 0x88 and 0x89 are accepted but change no state. Unlisted commands
      // fall through silently.
      switch(cmd1){
         case 0x81:
            // Mode replies are only logged. param1 is not stored, and the redraw uses the fields
            // as they stand.
            if (cmd2 == 0x01 || cmd2 == 0x03) {
               logDebug("get mode:"+param1);
               this.refreshViews();
            }
            else if (cmd2 == 0x02) {
               logDebug("set mode:"+param1);
               this.refreshViews();
            }
            break;
         case 0x82:
            if (cmd2 == 0x01 || cmd2 == 0x03) {
            }
            else if (cmd2 == 0x02) {
            }
            break;
           case 0x0083:
               if (cmd2 == 0x01 || cmd2 == 0x03) {
               }
               else if (cmd2 == 0x02) {
               }
               break;
              case 0x84:
                  // Only logs. The redraw takes the new volume from BTUartService.speakerVolume,
                  // not from this frame.
                  if(cmd2 == 0x04) {
                  	logDebug("get vol:"+param1);
                  	this.refreshViews();
                  }
                  else if(cmd2 == 0x03) {
                    logDebug("set vol:"+param1);
                    this.refreshViews();
                  }
               break;
              case 0x88:
                  if (cmd2 == 0x01 || cmd2 == 0x03) {
                  }
                  else if (cmd2 == 0x02) {
                  }
                  break;
              case 0x89:
                  if (cmd2 == 0x01 || cmd2 == 0x03) {
                  }
                  else if (cmd2 == 0x02) {
                  }
                  break;
         case 0x8a:
         	 if(cmd2 == 0x01){
               // Needs a payload length of at least 12 and reads bytes 9–14, so the array must
               // hold at least 15 bytes. For example, r=255, g=0, b=0, mode byte 7 and pai byte 3
               // set the lamp on with Color.rgb(255,0,0), then clamp the mode to 4 and pai to 1.
               if(len>=0x0c ){
                   int r =  rawData[10-1] & 0xFF;
                   int g =  rawData[11-1] & 0xFF;
                   int b =  rawData[12-1] & 0xFF;
                   // All-zero RGB means off. lampColor is left as it was, so turning the lamp back
                   // on restores the previous color.
                   if(r==0&&g==0&&b==0){
                	   lampPowerOn= false;
                   }else{
                       lampPowerOn = true;
                       lampColor = Color.rgb(r, g, b);
                       // defaultColor is filled only while it is still 0, so the first non-black
                       // color wins.
                       if(defaultColor==0){
                    	   defaultColor=lampColor;
                       }
                   }
                   lampModeIndex =  rawData[13-1] & 0xFF;
                   paiIndex = rawData[14-1] &0xFF;
                   funFlags= rawData[15-1] & 0xFF;
                   // The clamps keep paiIndex inside settingLabels and lampModeIndex inside the
                   // five mode icons. Both values are already non-negative because of the & 0xFF.
                   if(paiIndex>=2){
                	   paiIndex=1;
                   }
                   if(lampModeIndex > 4){
                	   lampModeIndex=4;
                   }
                   logDebug("cur_lamp_mode_index:"+lampModeIndex);
                   logDebug("cur_pai_index:"+paiIndex);
                   logDebug("get_fun_define:"+funFlags);
                   this.refreshViews();
               }
         	 }
         	 break;    
         case 0x8d:
         	if(cmd2 == 0x08){
         		if(len>=7){
         			// param1 is byte 5. Byte 6 is the function code, and for code 9 bytes 7–11
         			// replace the five values in the last row of effectParams.
         			lightSyncEnabled = param1==1;
         			funCode = rawData[7-1]&0xFF;
         			if(funCode==9){
         				effectParams[9][0]=rawData[8-1]&0xFF;
         				effectParams[9][1]=rawData[9-1]&0xFF;
         				effectParams[9][2]=rawData[10-1]&0xFF;
         				effectParams[9][3]=rawData[11-1]&0xFF;
         				effectParams[9][4]=rawData[12-1]&0xFF;
         			}
         		}
         	}
         	break;
      }
      // The result is 0 on every path, so callers cannot tell which frames were handled.
      return 0;
   }

   /**
    * Performing actions with light.
    */
   final void sendLampState() {
      // Does nothing unless BTUartService reports a connection. Sends an 8-byte frame with length
      // 2, command 0x0d, sub-command 0x05, then the mode and pai indexes as single bytes; the last
      // byte is left 0.
      if(BTUartService.getInstance().isConnected(false)){
         byte[] out = new byte[8];
         out[0] = BTUartService.syncByte1;
         out[1] = BTUartService.syncByte2;
         out[2] = 0x2;//数据长度
         out[3] = 0xd; 
         out[4] = 0x5;  
         out[5] = (byte)this.lampModeIndex;  
         out[6] = (byte)this.paiIndex;  
         BTUartService.getInstance().sendFrame(out, 1);
        	 // When the lamp is off and colorPending is set, a color frame is queued 500 ms after
        	 // the mode frame and colorPending is cleared. The redraw at the end happens whether
        	 // or not that frame was sent.
        	 if(!this.lampPowerOn){//灯处于关闭状态
        		 if(this.colorPending){
        			 // Same 13-byte color frame as applyLampColor: length 8, command 0x0a,
        			 // sub-command 2, 100 at byte 5, zeros at 6–8, RGB at 9–11.
        			 byte[] out2 = new byte[13];
                     out2[0] = BTUartService.syncByte1;
                     out2[1] = BTUartService.syncByte2;
                     out2[2] = 0x8;//数据长度
                     out2[3] = 0xa; 
                     out2[4] = 2;
                     out2[5] = 100;
                     out2[6] = 0;
                     out2[7] = 0;
                     out2[8] = 0;
                     // A zero lampColor is replaced by the same fallback that applyLampColor uses
                     // before it is split into RGB.
                     if(this.lampColor==0){
                    	 this.lampColor=16777215;
                     }
                     int r = Color.red(lampColor);
                     int g = Color.green(lampColor);
                     int b = Color.blue(lampColor);
                     out2[9]=(byte)r;
                     out2[10]=(byte)g;
                     out2[11]=(byte)b;
                     BTUartService.getInstance().sendDelayed(out2, 500);
                     this.colorPending=false;
        		 }
        	 }
         this.refreshViews();
      }
   }

   /**
    * Performing actions with light and color.
    */
   final void applyLampColor(boolean flag) {
    //灯光开关状态 
      if(BTUartService.getInstance().isConnected(true)){
         // flag true toggles power. flag false forces power on, as when a new color is chosen. For
         // example, power off with lampColor 0 and flag true turns power on and swaps in the
         // fallback color, so that color is sent. flag false with lampColor 0 sets power on, but
         // the check below turns it off again and zeros are sent.
         byte[] out = new byte[13];
         out[0] = BTUartService.syncByte1;
         out[1] = BTUartService.syncByte2;
         out[2] = 0x8;//数据长度
         out[3] = 0xa; 
         out[4] = 2;
         out[5] = 100;
         out[6] = 0;
         out[7] = 0;
         out[8] = 0;
         if(flag){
            this.lampPowerOn=!this.lampPowerOn;
            if(this.lampPowerOn && this.lampColor==0){
            	this.lampColor=16777215;
            }
         }else {
            this.lampPowerOn = true;//状态变为开灯
        }
        logDebug("lastColor:"+String.valueOf(this.lampColor)+","+Myapp.getInstance().longToHexString(this.lampColor));
        int r = Color.red(lampColor);
        logDebug("R:"+String.valueOf(r)+","+Myapp.getInstance().longToHexString(r));
        int g = Color.green(lampColor);
        logDebug("G:"+String.valueOf(g)+","+Myapp.getInstance().longToHexString(g));
        int b = Color.blue(lampColor);
        logDebug("B:"+String.valueOf(b)+","+Myapp.getInstance().longToHexString(b));
        out[9]=(byte)r;
        out[10]=(byte)g;
        out[11]=(byte)b;
        // A zero color always ends up as off, whichever branch ran above.
        if(this.lampColor==0){
           this.lampPowerOn = false;
        }
        // While off the frame carries zeros, but lampColor is kept, so the next toggle resends the
        // old color.
        if(!this.lampPowerOn){
           out[9]=0;
           out[10]=0;
           out[11]=0;
        } 

        // Mode 3 is reset to 0 and its mode frame is sent at once, with the color frame following
        // 300 ms later. If the lamp is off and colorPending is set, sendLampState also queues its
        // own color frame 500 ms out.
        if(this.lampModeIndex == 3){
            this.lampModeIndex = 0;
            this.sendLampState();
            BTUartService.getInstance().sendDelayed(out, 300);
        }else{
            BTUartService.getInstance().sendFrame(out, 1);
        }
        // The preview is set here directly because this method does not call refreshViews.
        if(this.lampPowerOn){
            lampColorView.setBackgroundColor(this.lampColor);
            lampColorView.setImageResource(R.drawable.color_show_img);
        }else{
            lampColorView.setBackgroundColor(Color.BLACK);
            lampColorView.setImageResource(R.drawable.color_show_img0);
        }
      }
   }
   /**
    * Redraws every state-dependent view from the fields: both setting labels, the lamp mode icons,
    * the source icons and the color preview. paiIndex must be 0–1 and yaoIndex 0–3, or the label
    * lookups throw ArrayIndexOutOfBoundsException.
    */
   private void refreshViews(){
      // Copied from the speaker's volume (0x84 frames) on every refresh.
      this.speakerVolume = BTUartService.getInstance().speakerVolume;
      this.paiValueText.setText(this.settingLabels[paiIndex]);
      this.yaoValueText.setText(this.lampButtonLabels[yaoIndex]);
      
      this.updateLampModeIcons();
      this.updateFunIcons();
      // An off lamp shows a black background with the off image, so a stale color is never
      // displayed as lit.
      if(this.lampPowerOn){
         this.lampColorView.setBackgroundColor(this.lampColor);
         this.lampColorView.setImageResource(R.drawable.color_show_img);
      }
      else
      {
         this.lampColorView.setBackgroundColor(Color.BLACK);
         this.lampColorView.setImageResource(R.drawable.color_show_img0);
      }
   }
   final void showMenuPage(){
      // currentPage 1–4 shows one page layout, hides the other three, highlights that tab's icon
      // and sets the title. Any other value leaves visibility as it is, but refreshViews still
      // runs.
      this.refreshViews();
      switch(this.currentPage){
         case 1:
            this.page1Layout.setVisibility(View.VISIBLE);
            this.page2Layout.setVisibility(View.INVISIBLE);
            this.page3Layout.setVisibility(View.INVISIBLE);
            this.page4Layout.setVisibility(View.INVISIBLE);
            this.mainMenu1View.setImageResource(R.drawable.main_menu01);
            this.mainMenu2View.setImageResource(R.drawable.main_menu10);
            this.mainMenu3View.setImageResource(R.drawable.main_menu20);
            this.mainMenu4View.setImageResource(R.drawable.main_menu30);
            this.titleText.setText(this.getString(R.string.str_main_menu1));
            break;
         case 2:
            this.page1Layout.setVisibility(View.INVISIBLE);
            this.page2Layout.setVisibility(View.VISIBLE);
            this.page3Layout.setVisibility(View.INVISIBLE);
            this.page4Layout.setVisibility(View.INVISIBLE);
            this.mainMenu1View.setImageResource(R.drawable.main_menu00);
            this.mainMenu2View.setImageResource(R.drawable.main_menu11);
            this.mainMenu3View.setImageResource(R.drawable.main_menu20);
            this.mainMenu4View.setImageResource(R.drawable.main_menu30);
            this.titleText.setText(this.getString(R.string.str_main_menu2));
            break;
         case 3:
            this.page1Layout.setVisibility(View.INVISIBLE);
            this.page2Layout.setVisibility(View.INVISIBLE);
            this.page3Layout.setVisibility(View.VISIBLE);
            this.page4Layout.setVisibility(View.INVISIBLE);
            this.mainMenu1View.setImageResource(R.drawable.main_menu00);
            this.mainMenu2View.setImageResource(R.drawable.main_menu10);
            this.mainMenu3View.setImageResource(R.drawable.main_menu21);
            this.mainMenu4View.setImageResource(R.drawable.main_menu30);
            this.titleText.setText(this.getString(R.string.str_main_menu3));
            break;
         case 4:
            this.page1Layout.setVisibility(View.INVISIBLE);
            this.page2Layout.setVisibility(View.INVISIBLE);
            this.page3Layout.setVisibility(View.INVISIBLE);
            this.page4Layout.setVisibility(View.VISIBLE);
            this.mainMenu1View.setImageResource(R.drawable.main_menu00);
            this.mainMenu2View.setImageResource(R.drawable.main_menu10);
            this.mainMenu3View.setImageResource(R.drawable.main_menu20);
            this.mainMenu4View.setImageResource(R.drawable.main_menu31);
            this.titleText.setText(this.getString(R.string.str_main_menu4));
            break;
      }
   }
   final void updateLampModeIcons(){
      // Exactly one of the five icons gets its highlighted drawable. A value outside 0–4 leaves
      // all icons unchanged, and parsePacket caps incoming modes at 4.
      switch(this.lampModeIndex){
         case 0:
            this.lampModeView0.setImageResource(R.drawable.lamp_mode01);
            this.lampModeView1.setImageResource(R.drawable.lamp_mode10);
            this.lampModeView2.setImageResource(R.drawable.lamp_mode20);
            this.lampModeView3.setImageResource(R.drawable.lamp_mode30);
            this.lampModeView4.setImageResource(R.drawable.lamp_mode40);
            break;
         case 1:
            this.lampModeView0.setImageResource(R.drawable.lamp_mode00);
            this.lampModeView1.setImageResource(R.drawable.lamp_mode11);
            this.lampModeView2.setImageResource(R.drawable.lamp_mode20);
            this.lampModeView3.setImageResource(R.drawable.lamp_mode30);
            this.lampModeView4.setImageResource(R.drawable.lamp_mode40);
            break;
         case 2:
            this.lampModeView0.setImageResource(R.drawable.lamp_mode00);
            this.lampModeView1.setImageResource(R.drawable.lamp_mode10);
            this.lampModeView2.setImageResource(R.drawable.lamp_mode21);
            this.lampModeView3.setImageResource(R.drawable.lamp_mode30);
            this.lampModeView4.setImageResource(R.drawable.lamp_mode40);
            break;
         case 3:
            this.lampModeView0.setImageResource(R.drawable.lamp_mode00);
            this.lampModeView1.setImageResource(R.drawable.lamp_mode10);
            this.lampModeView2.setImageResource(R.drawable.lamp_mode20);
            this.lampModeView3.setImageResource(R.drawable.lamp_mode31);
            this.lampModeView4.setImageResource(R.drawable.lamp_mode40);
            break;
         case 4:
            this.lampModeView0.setImageResource(R.drawable.lamp_mode00);
            this.lampModeView1.setImageResource(R.drawable.lamp_mode10);
            this.lampModeView2.setImageResource(R.drawable.lamp_mode20);
            this.lampModeView3.setImageResource(R.drawable.lamp_mode30);
            this.lampModeView4.setImageResource(R.drawable.lamp_mode41);
            break;
      }
   }
   final void updateFunIcons(){
      // Bits 0–5 of funFlags map in order to line aux, TF, FM, USB music, the remote entry and USB
      // aux. A set bit picks the plain drawable. For example, funFlags 11 has bits 0, 1 and 3 set,
      // so line aux, TF and USB music get their plain images while FM and the remote entry get the
      // alternates.
      if(isBitSet(this.funFlags,0)){
         this.lineAuxView.setImageResource(R.drawable.fun_line_aux0);
      }else{
         this.lineAuxView.setImageResource(R.drawable.fun_line_aux2);
      }
      
      if(isBitSet(this.funFlags,1)){
         this.tfMusicView.setImageResource(R.drawable.fun_tf_music0);
      }else{
         this.tfMusicView.setImageResource(R.drawable.fun_tf_music2);
      }
      
      if(isBitSet(this.funFlags,2)){
         this.fmView.setImageResource(R.drawable.fun_fm0);
      }else{
         this.fmView.setImageResource(R.drawable.fun_fm2);
      }

      if(isBitSet(this.funFlags,3)){
         this.usbMusicView.setImageResource(R.drawable.fun_usb_music0);
      }else{
         this.usbMusicView.setImageResource(R.drawable.fun_usb_music2);
      }
      
      if(isBitSet(this.funFlags,4)){
         this.remoteView.setImageResource(R.drawable.remote_enter_button);
      }else{
         this.remoteView.setImageResource(R.drawable.remote_enter_button0);
      }
      
      // Outside the Chinese locale the remote entry always shows its alternate image, whatever bit
      // 4 says.
      if(!isChinese){
    	  this.remoteView.setImageResource(R.drawable.remote_enter_button0);
      }
      
      // Both branches of the speakerMode check below set usbAuxView again, so the icon left on
      // screen is decided there and not by bit 5.
      if(isBitSet(this.funFlags,5)){
         this.usbAuxView.setImageResource(R.drawable.fun_usb_aux0);
      }else{
         this.usbAuxView.setImageResource(R.drawable.fun_usb_aux2);
      }
      
      // The local/network music highlight appears only when speakerMode equals 3;
      // localMusicMode picks which of the two is highlighted. Any other value shows both
      // unhighlighted.
      if(BTUartService.getInstance().speakerMode==3){
    	  if(localMusicMode){
    		  this.localMusicView.setImageResource(R.drawable.fun_local_music1);
    		  this.networkMusicView.setImageResource(R.drawable.fun_network_music0);
    	  }else{
    		  this.localMusicView.setImageResource(R.drawable.fun_local_music0);
    		  this.networkMusicView.setImageResource(R.drawable.fun_network_music1);
    	  }
      }else{
    	  this.localMusicView.setImageResource(R.drawable.fun_local_music0);
		  this.networkMusicView.setImageResource(R.drawable.fun_network_music0);
      }
      
      // speakerMode 8 shows USB aux highlighted; every other mode shows the plain icon.
      if(BTUartService.getInstance().speakerMode==8){
    	  this.usbAuxView.setImageResource(R.drawable.fun_usb_aux1);
      }else{
    	  this.usbAuxView.setImageResource(R.drawable.fun_usb_aux0);
      }
   }
   @Override
   public void onCreate(Bundle savedInstance) {
      // Order matters here. Views have to be found before listeners are attached and before
      // showMenuPage runs, and prefs have to exist before the saved indexes are read.
      super.onCreate(savedInstance);
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      setContentView(R.layout.main);
      this.context = this;
      // Registers with the Myapp singleton; onDestroy unregisters the same instance.
      Myapp.getInstance().registerActivity(this, Boolean.valueOf(false));
      //判断设备语言(中、英)  
      Locale locale = Locale.getDefault(); 
      String language = locale.getLanguage(); 
      // Only the language code "zh" counts as Chinese. Any other language switches the label
      // arrays and dialogs to English.
      this.isChinese = language.equals("zh");
      if (!this.isChinese){
    	  // The label arrays are instance fields overwritten in place, so every later refreshViews
    	  // uses the English text.
    	  this.lampButtonLabels[0]="Switch lamp power";
    	  this.lampButtonLabels[1]="Switch lamp color";
    	  this.lampButtonLabels[2]="Next music";
    	  this.lampButtonLabels[3]="Play or Pause";
    	  this.settingLabels[0]="Adjust volume";
    	  this.settingLabels[1]="Switch lamp mode";
    	  lampModeNames[0]="Normal";
    	  lampModeNames[1]="Breath";
    	  lampModeNames[2]="Flash";
    	  lampModeNames[3]="Rainbow";
    	  lampModeNames[4]="Music";
      }
      
      // 存储本地的版本名字
      PackageManager manager = this.getPackageManager();
      // If the package lookup fails, the version falls back to "1.0".
      try {
         PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
         this.myVersion = info.versionName;
      }
      catch (PackageManager.NameNotFoundException e) {
         this.myVersion = "1.0";
      }
      this.prefsStore = new PrefsStore(this);
      //获取传感器管理者对象 
      this.sensorManager = (SensorManager)this.getSystemService(SENSOR_SERVICE);
      //震动
      this.vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
      // The service singleton receives this activity as its context.
      BTUartService.getInstance().context = this.context;
      this.mainMenu1View = (ImageView)this.findViewById(R.id.text_main_menu1);
      this.mainMenu2View = (ImageView)this.findViewById(R.id.text_main_menu2);
      this.mainMenu3View = (ImageView)this.findViewById(R.id.text_main_menu3);
      this.mainMenu4View = (ImageView)this.findViewById(R.id.text_main_menu4);
      this.lampModeView0 = (ImageView)this.findViewById(R.id.img_lamp_mode0);
      this.lampModeView1 = (ImageView)this.findViewById(R.id.img_lamp_mode1);
      this.lampModeView2 = (ImageView)this.findViewById(R.id.img_lamp_mode2);
      this.lampModeView3 = (ImageView)this.findViewById(R.id.img_lamp_mode3);
      this.lampModeView4 = (ImageView)this.findViewById(R.id.img_lamp_mode4);
      this.localMusicView = (ImageView)this.findViewById(R.id.fun_local_music);
      this.networkMusicView = (ImageView)this.findViewById(R.id.fun_network_music);
      this.tfMusicView = (ImageView)this.findViewById(R.id.fun_tf_music);
      this.usbMusicView = (ImageView)this.findViewById(R.id.fun_usb_music);
      this.soundSettingView = (ImageView)this.findViewById(R.id.fun_sound_setting);
      this.usbAuxView = (ImageView)this.findViewById(R.id.fun_usb_aux);
      this.lineAuxView = (ImageView)this.findViewById(R.id.fun_line_aux);
      this.fmView = (ImageView)this.findViewById(R.id.fun_fm);
      // listeners of the lamp modes and the main menu
      this.lampModeView0.setOnClickListener(this.lampModeClickListener);
      this.lampModeView1.setOnClickListener(this.lampModeClickListener);
      this.lampModeView2.setOnClickListener(this.lampModeClickListener);
      this.lampModeView3.setOnClickListener(this.lampModeClickListener);
      this.lampModeView4.setOnClickListener(this.lampModeClickListener);
      this.mainMenu1View.setOnClickListener(this.mainMenuClickListener);
      this.mainMenu2View.setOnClickListener(this.mainMenuClickListener);
      this.mainMenu3View.setOnClickListener(this.mainMenuClickListener);
      this.mainMenu4View.setOnClickListener(this.mainMenuClickListener);
      this.page1Layout = (RelativeLayout)this.findViewById(R.id.layout_page1);
      this.page2Layout = (RelativeLayout)this.findViewById(R.id.layout_page2);
      this.page3Layout = (RelativeLayout)this.findViewById(R.id.layout_page3);
      this.page4Layout = (LinearLayout)this.findViewById(R.id.layout_page4);
      this.btSwitchView = (ImageView)this.findViewById(R.id.setting_menu_00);
      this.menu01Layout = (LinearLayout)this.findViewById(R.id.setting_menu_01);
      this.menu02Layout = (LinearLayout)this.findViewById(R.id.setting_menu_02);
      this.menu03Layout = (LinearLayout)this.findViewById(R.id.setting_menu_03);
      this.menu04Layout = (LinearLayout)this.findViewById(R.id.setting_menu_04);
      this.menu05Layout = (LinearLayout)this.findViewById(R.id.setting_menu_05);
      this.menu06Layout = (LinearLayout)this.findViewById(R.id.setting_menu_06);
      this.btSwitchView.setOnClickListener(this.settingMenuClickListener);
      this.menu01Layout.setOnClickListener(this.settingMenuClickListener);
      this.menu02Layout.setOnClickListener(this.settingMenuClickListener);
      this.menu03Layout.setOnClickListener(this.settingMenuClickListener);
      this.menu04Layout.setOnClickListener(this.settingMenuClickListener);
      this.menu05Layout.setOnClickListener(this.settingMenuClickListener);
      this.menu06Layout.setOnClickListener(this.settingMenuClickListener);
      this.lampColorView = (ImageView)this.findViewById(R.id.img_lamp_power);//气氛灯颜色
      this.remoteView = (ImageView)this.findViewById(R.id.img_fun_remote);	//遥控器入口
      this.logoView = (ImageView)this.findViewById(R.id.imageView_title_logo);
      this.logoView.setOnClickListener(new LogoClickListener(this));
      this.lightSeekBar = (SeekBar)this.findViewById(R.id.seekbar_light_settting);
      this.statusText = (TextView)this.findViewById(R.id.Edit_status);
      this.titleText = (TextView)this.findViewById(R.id.Edit_title);
      this.paiValueText = (TextView)this.findViewById(R.id.menu_pai_set_value);
      this.yaoValueText = (TextView)this.findViewById(R.id.menu_yao_set_value);
      // 从档案中读取收藏的状态
      this.paiIndex = this.prefsStore.getInt("save_pai", 0);//第一个参数是K，第二个是V
      this.yaoIndex = this.prefsStore.getInt("save_yao", 0);
      this.lampModeIndex = this.prefsStore.getInt("save_lamp_mode",0);
      this.paiValueText.setText(this.settingLabels[this.paiIndex]);
      this.yaoValueText.setText(this.lampButtonLabels[this.yaoIndex]);
      // Besides the system Bluetooth actions, two app-defined actions are delivered to the same
      // receiver.
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.bluetooth.device.action.FOUND");
      filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");//绑定状态改变
      filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");//扫描模式改变
      filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");//状态改变 
      filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");//搜索结束
      filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
      filter.addAction("com.dalnerex.ZKModel.ACTION_BT_status");    
      filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");

      filter.addAction("com.dalnerex.Media.ACTION_IR_Send");
      this.registerReceiver(this.bluetoothReceiver, filter);//注册广播
      // getDefaultAdapter returns null on hardware without Bluetooth, and bluetoothEnabled is then
      // false.
      this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//获取默认适配器(没适配器返回null)
      this.bluetoothEnabled = this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled();//根据蓝牙适配器是否开启蓝牙返回状态
      // bluetoothScanning is still false at this point, so the scan timer always starts, running
      // every 1200 ms even when the adapter is null.
      if(!this.bluetoothScanning){
    	     if(this.bluetoothAdapter == null){
                 Toast.makeText(this, "无法连接手机蓝牙!", Toast.LENGTH_SHORT).show();
              }
             Timer scanTimer = new Timer();
             scanTimer.schedule(new ScanTimerTask(this), 0L, 1200L);
      }
      // A second timer fires every 1000 ms from the start.
      Timer statusTimer = new Timer();
      statusTimer.schedule(new StatusTimerTask(this), 0L, 1000L);

      this.remoteView.setOnClickListener(new RemoteClickListener(this));
      // lampPowerOn is still false here, so the preview starts in the off state until a frame or a
      // user action changes it.
      if(this.lampPowerOn){
        this.lampColorView.setBackgroundColor(this.lampColor);
        this.lampColorView.setImageResource(R.drawable.color_show_img);
      }
      else{
        this.lampColorView.setBackgroundColor(Color.BLACK);
        this.lampColorView.setImageResource(R.drawable.color_show_img0);
      }
      this.lampColorView.setOnClickListener(new LampColorClickListener(this));
      this.localMusicView.setOnClickListener(new LocalMusicClickListener(this));
      this.networkMusicView.setOnClickListener(new NetworkMusicClickListener(this));
      this.soundSettingView.setOnClickListener(new SoundSettingClickListener(this));
      this.usbAuxView.setOnClickListener(new UsbAuxClickListener(this));
      // The last color is read from prefs only after the preview is drawn, then passed to the
      // palette so the picker and the next color frame agree.
      this.lampColor = this.prefsStore.getInt("lastColor", 16777215);
      this.colorPalette = (ColorPalette)this.findViewById(R.id.Select_colorpalette);
      this.colorPalette.setColor(this.lampColor);
      this.colorPalette.setListener(new ColorChangeListener(this));
      this.lightSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
      // Runs last so that every view it touches has already been found.
      this.showMenuPage();
      //注册加速度传感器监听,用于摇一摇
      this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
      //5s后执行一次
      (new Timer()).schedule(new DelayedInitTask(this), 5000L);
      //2s后开始每隔1s执行一次
      (new Timer()).schedule(new PollTimerTask(this), 2000L, 1000L);
   }

   //实现摇动功能
   //传感器事件发生改变
   @Override
   public void onSensorChanged(SensorEvent event) {
        // Accelerometer values are in m/s², and any axis above 22 in magnitude counts as a shake.
        // For example, (3, 25, 9.8) triggers because 25 > 22. boolShake stops repeats until
        // clearShakeFlag resets it.
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if(sensorType == Sensor.TYPE_ACCELEROMETER){
            if((Math.abs(values[0])>22 || Math.abs(values[1])>22 || Math.abs(values[2])>22))
            {
               if(!this.boolShake)
               {
                  this.boolShake=true; //摇晃
                  Toast.makeText(this , this.getString(R.string.str_main_yao_msg), Toast.LENGTH_SHORT).show();
                  (new ShakeAlertThread(this)).start();
                }
            }
        }
    }
   /**
    * Accuracy changes are ignored.
    */
   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only request code 1 is handled. The adapter is fetched again and assumed to be present.
      switch(requestCode){
         case 1:
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//获取适配器
            this.bluetoothEnabled = this.bluetoothAdapter.isEnabled();
            // The switch icon and status text follow whether the user actually enabled Bluetooth.
            if(this.bluetoothAdapter.isEnabled()){
               Toast.makeText(this, this.getString(R.string.str_open_bt_success), Toast.LENGTH_SHORT).show();
               this.btSwitchView.setImageResource(R.drawable.switch_on);
               this.statusText.setText(R.string.title_disconnect);
            }
            else{
               this.btSwitchView.setImageResource(R.drawable.switch_off);
               this.statusText.setText(R.string.str_bt_is_close);
            }
            // The switch is enabled again whatever the outcome, so it can be tapped again.
            this.btSwitchView.setEnabled(true);
            break;
      }
   }
}
