package com.dalnerex.SmartMusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundControlTest {
   ActivityController<SoundControl> controller;
   SoundControl main;
   BluetoothAdapter adapter;
   BluetoothDevice speaker;

   @Before
   public void setUp() throws Exception {
      Field f = BTUartService.class.getDeclaredField("instance");
      f.setAccessible(true);
      f.set(null, null);
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN");
      adapter = BluetoothAdapter.getDefaultAdapter();
      speaker = device("00:11:22:33:44:55", "Speaker");
   }

   @After
   public void tearDown() {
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

   static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Waits (bounded) for the timers to post, running the main looper meanwhile. */
   static void waitFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
      long end = System.currentTimeMillis() + ms;
      while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
         Thread.sleep(20);
         idle();
      }
      assertTrue("timed out", done.getAsBoolean());
   }

   static int img(ImageView v) {
      return shadowOf(v.getDrawable()).getCreatedFromResId();
   }

   String status() {
      return main.statusText.getText().toString();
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
      waitFor(() -> status().equals("Bluetooth is off"), 2000);
      assertEquals(View.VISIBLE, main.page1Layout.getVisibility());
      assertEquals("Music", main.titleText.getText().toString());
      assertEquals("Switch lamp mode", main.paiValueText.getText().toString());
      assertEquals("Play or Pause", main.yaoValueText.getText().toString());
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
         assertEquals(titles[p], main.titleText.getText().toString());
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
      waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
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

   // Job 7 (without a link): pai and shake take the next choice, shown and saved; about shows the
   // version from the item and from the logo, OK closes it.
   @Test
   public void settingsChoicesAndAbout() {
      open();
      click(R.id.setting_menu_01);
      assertEquals("Switch lamp mode", main.paiValueText.getText().toString());
      click(R.id.setting_menu_02);
      click(R.id.setting_menu_02);
      assertEquals("Next music", main.yaoValueText.getText().toString());
      assertEquals(1, main.prefsStore.getInt("save_pai"));
      assertEquals(2, main.prefsStore.getInt("save_yao"));
      click(R.id.setting_menu_01);
      assertEquals("Adjust volume", main.paiValueText.getText().toString());
      for (int id : new int[] {R.id.setting_menu_05, R.id.imageView_title_logo}) {
         click(id);
         AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
         assertTrue(latestDialog().getMessage().toString().endsWith("1.0"));
         about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
         idle();
         assertFalse(about.isShowing());
      }
   }

   // Job 6 (without a link): local music opens Music_play with lamp on / pai / lamp mode handed
   // over; sound setting opens the phone's sound settings; the remote says it is missing.
   @Test
   public void functionImagesOpenTheirPages() {
      open();
      main.lampPowerOn = true;
      main.paiIndex = 1;
      main.lampModeIndex = 4;
      click(R.id.fun_local_music);
      assertEquals(Music_play.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
      BTUartService service = BTUartService.getInstance();
      assertTrue(service.autoReconnect);
      assertEquals(1, service.ackTimeout);
      assertEquals(4, service.pendingCount);
      click(R.id.fun_sound_setting);
      assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
      click(R.id.img_fun_remote);
      assertEquals("The remote is not installed", ShadowToast.getTextOfLatestToast());
   }

   // Job 9: Back hints first, a second press within 2 s exits; after 2 s a press only hints again.
   @Test
   public void backTwiceExitsWithinTwoSeconds() throws Exception {
      open();
      assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
      assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
      ShadowToast.reset();
      waitFor(() -> !main.exitArmed, 3000);
      main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
      guardExit();
      try {
         main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
         fail("no exit");
      } catch (IllegalStateException e) {
         assertTrue(main.isFinishing());
      }
   }

   /** Myapp.exitApp finishes every registered activity, then calls System.exit: the last one stops it. */
   static void guardExit() {
      Myapp.getInstance().registerActivity(new Activity() {
         @Override
         public void finish() {
            throw new IllegalStateException("exit");
         }
      }, Boolean.TRUE);
   }
}
