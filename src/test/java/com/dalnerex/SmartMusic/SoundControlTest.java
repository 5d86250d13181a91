package com.dalnerex.SmartMusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnerex.ColorSelector.ColorPalette;
import com.dalnerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs (issue 4), driven through main.xml's views, broadcasts and the speaker link. */
@RunWith(RobolectricTestRunner.class)
public class SoundControlTest {
   ActivityController<SoundControl> controller;
   SoundControl main;
   BluetoothAdapter adapter;
   BluetoothDevice speaker;
   SpeakerLink link;
   Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

   @Before
   public void setUp() throws Exception {
      SpeakerLink.reset();
      shadowOf(adapter = BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
      shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor")).addSensor(accel);
      speaker = device(SpeakerLink.ADDRESS, "Speaker");
   }

   @After
   public void tearDown() throws Exception {
      if (link != null) link.close();
      if (controller != null) controller.destroy();
   }

   static BluetoothDevice device(String address, String name) {
      BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
      shadowOf(d).setName(name);
      return d;
   }

   void open() {
      controller = Robolectric.buildActivity(SoundControl.class).setup();
      main = controller.get();
      idle();
   }

   /** Bluetooth on and the saved speaker bonded: SoundControl connects it by itself. */
   void openLinked() throws Exception {
      shadowOf(adapter).setEnabled(true);
      link = new SpeakerLink();
      shadowOf(adapter).setBondedDevices(Collections.singleton(link.device));
      new PrefsStore(RuntimeEnvironment.getApplication()).putString("save_device", SpeakerLink.ADDRESS);
      open();
      assertTrue(link.awaitLinked());
   }

   /** Payload of the next frame the app wrote with this group and command. */
   byte[] sent(int group, int cmd) throws Exception {
      byte[] f = link.nextFrame(group, cmd);
      return Arrays.copyOfRange(f, 5, f.length - 1);
   }

   static byte[] bytes(int... v) {
      byte[] b = new byte[v.length];
      for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
      return b;
   }

   static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   int swatch() {
      return ((ColorDrawable) main.lampColorView.getBackground()).getColor();
   }

   static int img(ImageView v) {
      return shadowOf(v.getDrawable()).getCreatedFromResId();
   }

   String status() {
      return text(main.statusText);
   }

   static String text(android.widget.TextView v) {
      return v.getText().toString();
   }

   boolean back() {
      return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
   }

   void click(int id) {
      main.findViewById(id).performClick();
      idle();
   }

   static void broadcast(Intent intent) {
      RuntimeEnvironment.getApplication().sendBroadcast(intent);
      idle();
   }

   static ShadowAlertDialog latestDialog() {
      return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
   }

   // Job 1: the saved choices show, page 1 is up and the status timer tells Bluetooth is off.
   @Test
   public void openShowsPageOneSavedChoicesAndBluetoothOff() throws Exception {
      RuntimeEnvironment.getApplication().getSharedPreferences("SmartMusic", 0).edit()
            .putInt("save_pai", 1).putInt("save_yao", 3).commit();
      open();
      assertTrue(SpeakerLink.await(() -> status().equals("Bluetooth is off")));
      assertEquals(View.VISIBLE, main.page1Layout.getVisibility());
      assertEquals("Music", text(main.titleText));
      assertEquals("Switch lamp mode", text(main.paiValueText));
      assertEquals("Play or Pause", text(main.yaoValueText));
      assertEquals(R.drawable.switch_off, img(main.btSwitchView));
   }

   // Job 2: each bottom image shows its page, title and highlighted image.
   @Test
   public void menuImagesSwitchPages() {
      open();
      View[] pages = {main.page1Layout, main.page2Layout, main.page3Layout, main.page4Layout};
      int[] ids = {R.id.text_main_menu1, R.id.text_main_menu2, R.id.text_main_menu3, R.id.text_main_menu4};
      String[] titles = {"Music", "Lamp colour", "Lamp mode", "Settings"};
      for (int p : new int[] {3, 1, 0, 2}) {
         click(ids[p]);
         for (int i = 0; i < 4; i++) {
            assertEquals(i == p ? View.VISIBLE : View.INVISIBLE, pages[i].getVisibility());
         }
         assertEquals(titles[p], text(main.titleText));
      }
      assertEquals(R.drawable.main_menu21, img(main.mainMenu3View));
      assertEquals(R.drawable.main_menu00, img(main.mainMenu1View));
   }

   // Job 3: the switch asks for Bluetooth (request code 1), then turns it off; the adapter's own
   // changes move icon and status too.
   @Test
   public void bluetoothSwitchAsksOnTurnsOffAndFollowsAdapter() {
      open();
      click(R.id.setting_menu_00);
      org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
      assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
      assertEquals(1, asked.requestCode);
      assertFalse(main.btSwitchView.isEnabled());
      shadowOf(adapter).setEnabled(true);
      shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
      assertTrue(main.btSwitchView.isEnabled());
      assertEquals(R.drawable.switch_on, img(main.btSwitchView));
      assertEquals("Not connected", status());

      click(R.id.setting_menu_00);
      assertFalse(adapter.isEnabled());
      assertEquals(R.drawable.switch_off, img(main.btSwitchView));
      assertEquals("Bluetooth is off", status());

      broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
      assertEquals(R.drawable.switch_on, img(main.btSwitchView));
      assertEquals("Not connected", status());
      broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
      assertEquals(R.drawable.switch_off, img(main.btSwitchView));
      assertEquals("Bluetooth is off", status());
   }

   // Job 4 (no saved speaker): the paired list offers the devices and the search; a search keeps at
   // most 10 found devices and lists them; an unbonded choice is bonded first, then connected.
   @Test
   public void pairedListSearchFoundListBondAndConnect() throws Exception {
      shadowOf(adapter).setEnabled(true);
      shadowOf(adapter).setBondedDevices(Collections.singleton(device("AA:BB:CC:DD:EE:01", "Headset")));
      open();
      assertTrue(SpeakerLink.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && status().equals("Not connected")));
      CharSequence[] items = latestDialog().getItems();
      assertEquals("Headset\nAA:BB:CC:DD:EE:01", items[0].toString());
      assertEquals("Search new devices", items[1].toString());
      latestDialog().clickOnItem(1);
      idle();
      assertTrue(adapter.isDiscovering());
      assertTrue(ShadowDialog.getLatestDialog().isShowing());
      for (int i = 0; i < 11; i++) {
         broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
               i == 0 ? speaker : device(String.format("00:00:00:00:00:%02X", i), "D" + i)));
      }
      Dialog progress = ShadowDialog.getLatestDialog();
      broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
      assertFalse(progress.isShowing());
      items = latestDialog().getItems();
      assertEquals(10, items.length);
      assertEquals("Speaker\n00:11:22:33:44:55", items[0].toString());
      shadowOf(speaker).setCreatedBond(true);
      latestDialog().clickOnItem(0);
      idle();
      assertEquals(BluetoothDevice.BOND_BONDED, speaker.getBondState());
      assertNull(BTUartService.getInstance().device);
      broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
      assertEquals(speaker, BTUartService.getInstance().device);
   }

   // Job 4: the status line follows the service's status codes.
   @Test
   public void statusLineFollowsServiceStatusCodes() {
      open();
      BTUartService.getInstance().device = speaker;
      String[] expected = {"Connecting Speaker", "Connected Speaker", "Connect failed: Speaker", "Not connected", "Not connected"};
      int[] codes = {2, 3, 10, 11, 12};
      for (int i = 0; i < codes.length; i++) {
         broadcast(new Intent("com.dalnerex.ZKModel.ACTION_BT_status").putExtra("status", codes[i]));
         assertEquals(expected[i], status());
      }
   }

   // Job 4: with Bluetooth on and no link, the saved speaker is connected without a dialog.
   @Test
   public void savedSpeakerConnectsByItself() throws Exception {
      openLinked();
      assertEquals(link.device, BTUartService.getInstance().device);
      assertEquals("Connected Speaker", status());
      AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(shown == null || shown instanceof android.app.ProgressDialog);
   }

   // Job 5: the swatch switches the lamp, a palette colour is saved and sent, a mode image is saved
   // and sent with the pai index.
   @Test
   public void lampPowerPaletteColourAndMode() throws Exception {
      openLinked();
      click(R.id.img_lamp_power);
      assertArrayEquals(bytes(100, 0, 0, 0, 255, 255, 255), sent(0x0A, 2));
      assertEquals(R.drawable.color_show_img, img(main.lampColorView));
      click(R.id.img_lamp_power);
      assertArrayEquals(bytes(100, 0, 0, 0, 0, 0, 0), sent(0x0A, 2));
      assertEquals(Color.BLACK, swatch());
      ViewGroup board = (ViewGroup) ((ViewGroup) main.findViewById(R.id.Select_colorpalette)).getChildAt(1);
      ((ViewGroup) board.getChildAt(0)).getChildAt(2).performClick();
      idle();
      assertArrayEquals(bytes(100, 0, 0, 0, 0, 0, 255), sent(0x0A, 2));
      assertEquals(0xff0000ff, main.prefsStore.getInt("lastColor"));
      assertEquals(0xff0000ff, swatch());
      // A palette laid out in one pass takes a touch off the wheel's centre and shows its colour.
      ColorPalette palette = new ColorPalette(main);
      palette.setListener(new ColorChangeListener(main));
      palette.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
      palette.layout(0, 0, 320, 360);
      long t = SystemClock.uptimeMillis();
      palette.picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, palette.picker.getWidth() / 2f + 20, palette.picker.getHeight() / 2f, 0));
      assertEquals(0xffff8000, main.prefsStore.getInt("lastColor"));
      assertEquals(0xffff8000, ((ColorDrawable) ((ViewGroup) palette.getChildAt(2)).getChildAt(0).getBackground()).getColor());
      click(R.id.img_lamp_mode2);
      assertArrayEquals(bytes(2, 0), sent(0x0D, 5));
      assertEquals(2, main.prefsStore.getInt("save_lamp_mode"));
      assertEquals(R.drawable.lamp_mode21, img(main.lampModeView2));
      assertEquals(R.drawable.lamp_mode00, img(main.lampModeView0));
   }

   // Job 6: the volume bar sends the volume; USB aux and network music switch the speaker's mode and
   // its answer lights the icon; local music opens Music_play with lamp on / pai / lamp mode handed
   // over; sound setting opens the phone's sound settings; the remote says it is missing.
   @Test
   public void volumeAndFunctionImages() throws Exception {
      openLinked();
      main.lightSeekBar.setProgress(20);
      shadowOf(main.lightSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(main.lightSeekBar);
      assertArrayEquals(bytes(20), sent(4, 3));
      click(R.id.fun_usb_aux);
      assertArrayEquals(bytes(8), sent(1, 2));
      link.feed(SpeakerLink.frame(0x81, 2, 8));
      SpeakerLink.await(() -> img(main.usbAuxView) == R.drawable.fun_usb_aux1);
      assertEquals(R.drawable.fun_usb_aux1, img(main.usbAuxView));
      click(R.id.fun_network_music);
      assertArrayEquals(bytes(3), sent(1, 2));
      link.feed(SpeakerLink.frame(0x81, 2, 3));
      SpeakerLink.await(() -> img(main.networkMusicView) == R.drawable.fun_network_music1);
      assertEquals(R.drawable.fun_usb_aux0, img(main.usbAuxView));
      main.lampPowerOn = true;
      main.paiIndex = 1;
      main.lampModeIndex = 4;
      click(R.id.fun_local_music);
      assertEquals(Music_play.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
      BTUartService service = BTUartService.getInstance();
      assertTrue(service.lampPowerOn);
      assertEquals(1, service.paiIndex);
      assertEquals(4, service.lampModeIndex);
      click(R.id.fun_sound_setting);
      assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
      click(R.id.img_fun_remote);
      assertEquals("The remote is not installed", ShadowToast.getTextOfLatestToast());
   }

   // Job 7: pai and shake take the next choice, shown, saved (pai sent with the lamp mode); paired
   // list and search; about from the item and the logo, OK closes it; exit.
   @Test
   public void settingsChoicesListsAboutAndExit() throws Exception {
      openLinked();
      click(R.id.setting_menu_01);
      assertEquals("Switch lamp mode", text(main.paiValueText));
      assertArrayEquals(bytes(0, 1), sent(0x0D, 5));
      click(R.id.setting_menu_02);
      click(R.id.setting_menu_02);
      assertEquals("Next music", text(main.yaoValueText));
      assertEquals(1, main.prefsStore.getInt("save_pai"));
      assertEquals(2, main.prefsStore.getInt("save_yao"));
      click(R.id.setting_menu_03);
      assertEquals("Search new devices", latestDialog().getItems()[1].toString());
      click(R.id.setting_menu_04);
      assertTrue(adapter.isDiscovering());
      for (int id : new int[] {R.id.setting_menu_05, R.id.imageView_title_logo}) {
         click(id);
         AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
         assertTrue(latestDialog().getMessage().toString().endsWith("1.0"));
         about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
         idle();
         assertFalse(about.isShowing());
      }
      guardExit();
      try {
         click(R.id.setting_menu_06);
         fail("no exit");
      } catch (IllegalStateException e) {
         assertTrue(main.isFinishing());
      }
   }

   // Job 8: a shake over the threshold does the shake action once (lamp power), vibrates, and counts
   // again once the flag is cleared.
   @Test
   public void shakeDoesChosenActionOnce() throws Exception {
      openLinked();
      shake();
      shake();
      assertEquals(1, ShadowToast.shownToastCount());
      SpeakerLink.await(() -> main.lampPowerOn);
      assertArrayEquals(bytes(100, 0, 0, 0, 255, 255, 255), sent(0x0A, 2));
      assertEquals(300, shadowOf(main.vibrator).getMilliseconds());
      SpeakerLink.await(() -> !main.boolShake);
      shake();
      assertEquals(2, ShadowToast.shownToastCount());
      SpeakerLink.await(() -> !main.lampPowerOn);
      assertArrayEquals(bytes(100, 0, 0, 0, 0, 0, 0), sent(0x0A, 2));
   }

   // Job 8, shake choice 1: each shake lights the next preset colour.
   @Test
   public void shakeColourChoiceTakesNextPreset() throws Exception {
      openLinked();
      click(R.id.setting_menu_02);
      shake();
      SpeakerLink.await(() -> main.lampPowerOn);
      assertArrayEquals(bytes(100, 0, 0, 0, 255, 0, 0), sent(0x0A, 2));
      SpeakerLink.await(() -> !main.boolShake);
      shake();
      SpeakerLink.await(() -> swatch() == Color.GREEN - Color.BLACK);
      assertArrayEquals(bytes(100, 0, 0, 0, 0, 255, 0), sent(0x0A, 2));
   }

   void shake() {
      shadowOf((SensorManager) main.getSystemService("sensor")).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {0, 25, 0}).build());
      idle();
   }

   // Job 10: while linked the lamp status is asked for again and again; the answer updates swatch,
   // mode images, pai label and function icons.
   @Test
   public void pollAsksLampStatusAndAnswerUpdatesScreen() throws Exception {
      openLinked();
      assertNotNull(link.nextFrame(0x0A, 1));
      assertNotNull(link.nextFrame(0x0A, 1));
      link.feed(SpeakerLink.frame(0x8A, 1, 0, 0, 0, 0, 0, 255, 0, 3, 1, 0, 0, 0));
      SpeakerLink.await(() -> main.lampPowerOn);
      assertEquals(Color.GREEN, swatch());
      assertEquals(R.drawable.lamp_mode31, img(main.lampModeView3));
      assertEquals("Switch lamp mode", text(main.paiValueText));
      assertEquals(R.drawable.fun_line_aux2, img(main.lineAuxView));
   }

   // Job 9: Back hints first, a second press within 2 s exits; after 2 s a press only hints again.
   @Test
   public void backTwiceExitsWithinTwoSeconds() throws Exception {
      open();
      assertTrue(back());
      assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
      ShadowToast.reset();
      assertTrue(SpeakerLink.await(() -> !main.exitArmed));
      back();
      assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
      guardExit();
      try {
         back();
         fail("no exit");
      } catch (IllegalStateException e) {
         assertTrue(main.isFinishing());
      }
   }

   static Activity guard;

   /** Myapp.exitApp finishes every registered activity, then calls System.exit: the last one stops it. */
   static void guardExit() {
      guard = new Activity() {
         @Override
         public void finish() {
            if (this == guard) throw new IllegalStateException("exit");
         }
      };
      Myapp.getInstance().registerActivity(guard, Boolean.TRUE);
   }
}
