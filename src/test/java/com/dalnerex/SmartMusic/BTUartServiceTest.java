/*
 * Robolectric tests drive the speaker service over a simulated Bluetooth link from SpeakerLink,
 * starting each test from SpeakerLink.reset and closing opened screens afterwards. Outgoing bytes
 * are built with frame and read back with nextFrame or read, so the exact frames the service sends
 * are checked. Answers are fed into the link and reach the service, and through it the open
 * screens. That work and the connect runs happen off the main thread, so results are waited on
 * with await, and status broadcasts are counted from the application's recorded intents.
 */
package com.dalnerex.SmartMusic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dalnerex.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static com.dalnerex.SmartMusic.SpeakerLink.await;
import static com.dalnerex.SmartMusic.SpeakerLink.frame;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BTUartServiceTest {
	BTUartService service;

	@Before
	public void setUp() throws Exception {
		service = SpeakerLink.reset();
	}

	@After
	public void tearDown() {
		SpeakerLink.closeScreens();
	}

	/**
	 * Counts recorded ACTION_BT_status broadcasts whose status extra equals the argument. Null
	 * intents are skipped, and intents without the extra read as -1, so they never match a real
	 * status.
	 */
	int statusCount(int status) {
		int n = 0;
		// A copy: connect threads may still be broadcasting
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0]))
			if (i != null && "com.dalnerex.ZKModel.ACTION_BT_status".equals(i.getAction()) && i.getIntExtra("status", -1) == status)
				n++;
		return n;
	}

	/**
	 * Concatenates a then b into a new array, used to build streams holding several frames.
	 */
	static byte[] join(byte[] a, byte[] b) {
		byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void connectShowsDialogThenStoresDeviceAndQueriesSpeaker() throws Exception {
		SpeakerLink link = new SpeakerLink();
		// blockConnect holds the socket's connect so the progress dialog can be seen while the
		// link is pending; unblocking lets the connect finish and the dialog close.
		shadowOf(link.socket).blockConnect();
		service.connectDevice(link.device);
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		shadowOf(link.socket).unblockConnect();
		assertTrue(link.awaitLinked() && await(() -> !dialog.isShowing()));
		// One successful connect gives exactly one broadcast each of status 2 and status 3.
		assertEquals(1, statusCount(2));
		assertEquals(1, statusCount(3));
		// The linked address is saved under save_device, which the paired list uses to connect by
		// itself later.
		assertEquals(SpeakerLink.ADDRESS, new PrefsStore(service.context).getString("save_device"));
		// The four queries sent right after linking, in order: 0x0A/1, 4/4, 1/3, 0x0D/8. Reading
		// 24 bytes is four frames of six bytes each, the size of a frame with no payload.
		byte[] startup = join(join(frame(0x0A, 1), frame(4, 4)), join(frame(1, 3), frame(0x0D, 8)));
		assertArrayEquals(startup, link.read(24));
	}

	@Test
	public void framesReachTheScreensHoweverTheyArrive() throws Exception {
		SoundControl sc = SpeakerLink.screen(SoundControl.class);
		Music_play mp = SpeakerLink.screen(Music_play.class);
		SpeakerLink link = new SpeakerLink().connect();
		// A 14-byte lamp frame: power on, colour bytes 0x12 0x34 0x56, then lamp mode 2.
		byte[] lamp = frame(0x8A, 1, 0, 0, 0, 0, 0x12, 0x34, 0x56, 2, 1, 255, 0, 0);
		// Two stray bytes come first, the second being 0x55 like a frame start, and the lamp frame
		// is split after its seventh byte, so the parser must skip noise and join pieces.
		link.feed(join(new byte[] {0x13, 0x55}, java.util.Arrays.copyOf(lamp, 7)),
				java.util.Arrays.copyOfRange(lamp, 7, lamp.length));
		// Two whole frames in one chunk: mode 8 and volume 20, which must be split apart.
		link.feed(join(frame(0x81, 1, 8), frame(0x84, 4, 20)));
		// Waits for both the lamp frame and the later volume frame to be handled.
		assertTrue(await(() -> sc.lampPowerOn && service.speakerVolume == 20));
		assertEquals(Color.rgb(0x12, 0x34, 0x56), ((ColorDrawable) sc.lampColorView.getBackground()).getColor());
		// The lamp mode is copied to both screens.
		assertEquals(2, sc.lampModeIndex);
		assertEquals(2, mp.lampModeIndex);
		assertEquals(8, service.speakerMode);
	}

	@Test
	public void framesToTheSpeakerCarryTheirChecksum() throws Exception {
		SpeakerLink link = new SpeakerLink().connect();
		assertTrue(service.setVolume(20));
		// The last byte 0xE4 is 256 minus 28, the sum of 1 + 4 + 3 + 20, so in this frame the
		// bytes after 0x55 0xAA add up to 0 modulo 256.
		assertArrayEquals(new byte[] {0x55, (byte) 0xAA, 1, 4, 3, 20, (byte) 0xE4}, link.nextFrame(4, 3));
		service.setMuted(true);
		// Muting sends volume 0, and unmuting then sends 10, not the 20 set before.
		assertEquals(0, link.nextFrame(4, 3)[5]);
		service.setMuted(false);
		assertEquals(10, link.nextFrame(4, 3)[5]);
		service.switchMode(8, 0);
		// switchMode(8, 0) sends 1/2 with the mode as its only payload byte.
		assertArrayEquals(frame(1, 2, 8), link.nextFrame(1, 2));
		link.nextFrame(0x0D, 8);
		service.sendSync();
		assertArrayEquals(frame(0x0A, 1), link.nextFrame(0x0A, 1));
	}

	@Test
	public void failedConnectGivesStatus10AndTheFailedName() throws Exception {
		SpeakerLink link = new SpeakerLink();
		// Closing the socket before connecting makes the connect attempt fail.
		link.socket.close();
		service.connectDevice(link.device);
		// A failed connect toasts with the device's name, broadcasts status 10 once and leaves
		// state at 1.
		assertTrue(await(() -> "Connect failed: Speaker".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, statusCount(10));
		assertEquals(1, service.state);
	}

	@Test
	public void lostLinkReconnectsAtMostTwiceUnlessReleased() throws Exception {
		SpeakerLink link = new SpeakerLink().connect();
		// Closing the input feeder ends the read stream, which the service reports as a lost link.
		shadowOf(link.socket).getInputStreamFeeder().close();
		assertTrue(await(() -> statusCount(11) == 1 && statusCount(10) == 1));
		// After the loss, status 2 goes from one to two, so one reconnect was tried, and it failed
		// with status 10.
		assertEquals(2, statusCount(2));
		BTUartService.connectionLost(service);
		BTUartService.connectionLost(service);
		// Two more losses add only one more status 2: three connect attempts in all, the first
		// connect plus two reconnects.
		assertEquals(3, statusCount(2));
		service.reconnectAttempts = 0;
		service.release();
		// With the attempt counter cleared but the link released, a loss starts no connect at all.
		BTUartService.connectionLost(service);
		assertEquals(3, statusCount(2));
	}

	@Test
	public void ackWaitEndsOnTheAnswerOrAfterDelay() throws Exception {
		SpeakerLink.screen(SoundControl.class);
		SpeakerLink link = new SpeakerLink().connect();
		link.nextFrame(0x0D, 8);
		Thread.sleep(200);
		// The 0x82/3 answer is expected to open the gate long before the 9000 ms limit passes.
		service.sendFrame(service.cmdSdListQuery, 9000);
		link.feed(frame(0x82, 3, 5));
		assertTrue(await(() -> service.gateOpen));
		// No answer this time: the gate stays shut right after sending and opens once
		// SendTimerTask has counted 300 ms in 10 ms steps, 30 ticks.
		service.sendFrame(service.cmdSdListQuery, 300);
		assertFalse(service.gateOpen);
		assertTrue(await(() -> service.gateOpen));
	}

	@Test
	public void startListeningAcceptsTheSpeaker() throws Exception {
		service.startListening();
		// listenThread is private, so reflection reaches its server socket to make the speaker
		// connect in.
		Field f = BTUartService.class.getDeclaredField("listenThread");
		f.setAccessible(true);
		BluetoothDevice device = service.bluetoothAdapter.getRemoteDevice(SpeakerLink.ADDRESS);
		BluetoothSocket socket = shadowOf(((ListenThread) f.get(service)).serverSocket).deviceConnected(device);
		// An incoming connection is saved as the device and brings the state to 3.
		assertTrue(await(() -> new PrefsStore(service.context).getString("save_device").equals(SpeakerLink.ADDRESS)));
		assertEquals(3, service.state);
		service.setVolume(5);
		// The 7-byte volume frame must reach the accepted socket, so sends use the incoming link.
		assertTrue(await(() -> {
			try {
				return shadowOf(socket).getOutputStreamSink().available() >= 7;
			} catch (java.io.IOException e) {
				return false;
			}
		}));
	}

	/**
	 * Records the device that A2DP connect is called with and reports success instead of
	 * connecting.
	 */
	@Implements(BluetoothA2dp.class)
	public static class A2dpShadow extends ShadowBluetoothA2dp {
		static BluetoothDevice connected;

		@Implementation
		protected boolean connect(BluetoothDevice device) {
			connected = device;
			return true;
		}
	}

	@Test
	@Config(shadows = A2dpShadow.class)
	public void linkTakesProfileProxiesAndConnectsA2dp() throws Exception {
		// Both proxies are registered before linking; SyncTimerTask connects A2DP only once both
		// are ready.
		ShadowBluetoothAdapter adapter = shadowOf(service.bluetoothAdapter);
		adapter.setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
		adapter.setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
		SpeakerLink link = new SpeakerLink().connect();
		assertTrue(service.headset != null && service.a2dpReady);
		assertTrue(await(() -> A2dpShadow.connected == link.device));
		// System connection-state broadcasts set a2dpConnected and headsetConnected.
		service.context.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
		service.context.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
		assertTrue(await(() -> service.a2dpConnected && service.headsetConnected));
		service.context.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
		// A2DP dropping leaves the headset flag as it was.
		assertTrue(await(() -> !service.a2dpConnected && service.headsetConnected));
		// Released and linked again: the profile states are still followed.
		link.close();
		new SpeakerLink().connect();
		service.context.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
		assertTrue(await(() -> service.a2dpConnected));
	}

	@Test
	public void localPlayerPlaysPausesAndMovesOn() throws Exception {
		// Two empty temp files, each registered as 1000 ms of media, form a two-track playlist.
		for (int i = 0; i < 2; i++) {
			File f = File.createTempFile("track", ".mp3");
			service.playlist[i] = f.getPath();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		service.trackCount = 2;
		MediaPlayer player = service.mediaPlayer;
		// The saved track index 1 makes the first toggle start at track 1.
		new PrefsStore(service.context).putInt("save_music_ch", 1);
		service.togglePlayPause();
		assertEquals(1, service.currentIndex);
		service.togglePlayPause();
		assertFalse(player.isPlaying());
		service.togglePlayPause();
		assertTrue(player.isPlaying());
		// From track 1 of two, playNext wraps to 0.
		service.playNext();
		assertEquals(0, service.currentIndex);
		assertTrue(await(() -> service.playDuration == 1000));
		// Moving the clock 1100 ms, past the 1000 ms end, lets the finished track move on to track
		// 1 and keep playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, service.currentIndex);
		assertTrue(player.isPlaying());
	}

	@Test
	public void showAlertShowsItsDialogAndTheButtonClosesIt() throws Exception {
		// The dialog needs an activity, so SoundControl's screen becomes the service's context.
		service.context = SpeakerLink.screen(SoundControl.class);
		AlertDialog dialog = service.showAlert("Card missing", "");
		assertEquals("Card missing", shadowOf(dialog).getMessage());
		// With "" as second argument the title is Notice.
		assertEquals("Notice", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sendsAreRefusedWithoutALink() throws Exception {
		// With no link, each send returns false, and the Not connected toast is checked after the
		// main looper runs.
		assertFalse(service.setVolume(5) || service.setMuted(true) || service.switchMode(1, 0));
		service.sendFrame(service.cmdSdListQuery, 0);
		assertFalse(service.isConnected(true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void volumeOutsideTheRangeSends16() throws Exception {
		SpeakerLink link = new SpeakerLink().connect();
		// 33 is above the 0..32 range, so 16 is sent instead.
		service.setVolume(33);
		assertEquals(16, link.nextFrame(4, 3)[5]);
	}

	@Test
	public void releasedLinkIsNotReportedLost() throws Exception {
		// A link closed on purpose must not be reported lost, and sends after it are refused; the
		// sleep leaves time for any late report.
		new SpeakerLink().connect().close();
		Thread.sleep(300);
		assertEquals(0, statusCount(11));
		assertFalse(service.setVolume(5));
	}

	@Test
	public void framesSkipMusicPlayOnceItIsClosed() throws Exception {
		SoundControl sc = SpeakerLink.screen(SoundControl.class);
		// Music_play is built and destroyed before the lamp frame arrives, so its lamp mode must
		// stay 0 while SoundControl still takes the frame.
		Music_play mp = Robolectric.buildActivity(Music_play.class).setup().destroy().get();
		SpeakerLink link = new SpeakerLink().connect();
		link.feed(frame(0x8A, 1, 0, 0, 0, 0, 0x12, 0x34, 0x56, 2, 1, 255, 0, 0));
		assertTrue(await(() -> sc.lampPowerOn));
		assertEquals(0, mp.lampModeIndex);
	}
}
