package com.dalnerex.SmartMusic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.dalnerex.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

	int statusCount(int status) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.dalnerex.ZKModel.ACTION_BT_status".equals(i.getAction()) && i.getIntExtra("status", -1) == status)
				n++;
		return n;
	}

	static byte[] join(byte[] a, byte[] b) {
		byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void connectShowsDialogThenStoresDeviceAndQueriesSpeaker() throws Exception {
		SpeakerLink link = new SpeakerLink();
		shadowOf(link.socket).blockConnect();
		service.connectDevice(link.device);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		shadowOf(link.socket).unblockConnect();
		assertTrue(link.awaitLinked() && await(() -> !dialog.isShowing()));
		assertEquals(1, statusCount(2));
		assertEquals(1, statusCount(3));
		assertEquals(SpeakerLink.ADDRESS, new PrefsStore(service.context).getString("save_device"));
		byte[] startup = join(join(frame(0x0A, 1), frame(4, 4)), join(frame(1, 3), frame(0x0D, 8)));
		assertArrayEquals(startup, link.read(24));
	}

	@Test
	public void framesReachTheScreensHoweverTheyArrive() throws Exception {
		SoundControl sc = Robolectric.buildActivity(SoundControl.class).setup().get();
		Music_play mp = Robolectric.buildActivity(Music_play.class).setup().get();
		SpeakerLink link = new SpeakerLink().connect();
		byte[] lamp = frame(0x8A, 1, 0, 0, 0, 0, 0x12, 0x34, 0x56, 2, 1, 255, 0, 0);
		link.feed(join(new byte[] {0x13, 0x55, 0x55}, java.util.Arrays.copyOf(lamp, 7)),
				java.util.Arrays.copyOfRange(lamp, 7, lamp.length));
		link.feed(join(frame(0x81, 1, 8), frame(0x84, 4, 20)));
		assertTrue(await(() -> sc.lampPowerOn && service.defaultVolume == 20));
		assertEquals(Color.rgb(0x12, 0x34, 0x56), ((ColorDrawable) sc.lampColorView.getBackground()).getColor());
		assertEquals(2, sc.lampModeIndex);
		assertEquals(2, mp.repeatMode);
		assertEquals(8, service.reconnectLimit);
	}

	@Test
	public void framesToTheSpeakerCarryTheirChecksum() throws Exception {
		SpeakerLink link = new SpeakerLink().connect();
		assertTrue(service.setVolume(20));
		assertArrayEquals(new byte[] {0x55, (byte) 0xAA, 1, 4, 3, 20, (byte) 0xE4}, link.nextFrame(4, 3));
		service.setMuted(true);
		assertEquals(0, link.nextFrame(4, 3)[5]);
		service.setMuted(false);
		assertEquals(10, link.nextFrame(4, 3)[5]);
		service.sendFlagCommand(8, 0);
		assertArrayEquals(frame(1, 2, 8), link.nextFrame(1, 2));
		link.nextFrame(0x0D, 8);
		service.sendSync();
		assertArrayEquals(frame(0x0A, 1), link.nextFrame(0x0A, 1));
	}
}
