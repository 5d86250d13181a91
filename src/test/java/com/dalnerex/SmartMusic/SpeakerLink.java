package com.dalnerex.SmartMusic;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.robolectric.Shadows.shadowOf;

/*
 * A speaker on the far end of the service's real connectDevice / ConnectThread / ConnectedThread.
 *   SpeakerLink.reset();                   // new BTUartService singleton, context = the application
 *   ...start SoundControl here when frames must reach parsePacket (its onCreate sets the context)
 *   SpeakerLink link = new SpeakerLink().connect();     // linked; startup frames follow at 0.3-1.8 s
 *   link.feed(SpeakerLink.frame(0x8A, 1, 0, 0, ...));   // speaker -> app; several parts = split reads
 *   SpeakerLink.await(() -> sc.lampPowerOn);            // polls up to 6 s, running the main looper
 *   link.nextFrame(0x04, 0x03);   // next frame the app wrote with group 4 command 3, others skipped
 *   link.read(7);                 // the next 7 bytes the app wrote, exactly (fewer after 3 s)
 *   link.close();                 // release() and end the reading thread
 * The device (ADDRESS, "Speaker") is not bonded. new SpeakerLink() gets a fresh socket: shadow
 * devices share one socket until ShadowBluetoothDevice.reset().
 */
final class SpeakerLink {
	static final String ADDRESS = "00:11:22:33:44:55";
	final BTUartService service = BTUartService.getInstance();
	final BluetoothDevice device;
	final BluetoothSocket socket;

	SpeakerLink() throws Exception {
		ShadowBluetoothDevice.reset();
		device = service.bluetoothAdapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Speaker");
		socket = device.createRfcommSocketToServiceRecord(service.serviceUuid);
	}

	static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

	/** Starts a screen that closeScreens() closes, so its timers stop with its test. */
	static <T extends Activity> T screen(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		screens.add(controller);
		return controller.get();
	}

	/** In each test's @After, while the test's receivers are still registered. */
	static void closeScreens() {
		for (ActivityController<?> controller : screens)
			controller.pause().stop().destroy();
		screens.clear();
	}

	static BTUartService reset() throws Exception {
		Field f = BTUartService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BTUartService.getInstance().context = app;
		return BTUartService.getInstance();
	}

	SpeakerLink connect() throws Exception {
		service.connectDevice(device);
		awaitLinked();
		return this;
	}

	/** Waits until onSocketConnected has run to its end (it holds the service's lock). */
	boolean awaitLinked() throws Exception {
		return await(() -> {
			synchronized (service) {
				return service.state == 3;
			}
		});
	}

	void feed(byte[]... parts) throws Exception {
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		for (byte[] part : parts) {
			out.write(part);
			out.flush();
			Thread.sleep(50);
		}
	}

	byte[] read(int n) throws Exception {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		byte[] b = new byte[n];
		int got = 0;
		for (int i = 0; got < n && i < 300; i++) {
			if (in.available() > 0)
				got += in.read(b, got, Math.min(n - got, in.available()));
			else
				Thread.sleep(10);
		}
		return Arrays.copyOf(b, got);
	}

	/** The colour frames (group 0x0A command 2) are 13 bytes though their length byte says 8. */
	byte[] nextFrame(int group, int cmd) throws Exception {
		while (true) {
			byte[] h = read(5);
			if (h.length < 5)
				return null;
			byte[] f = Arrays.copyOf(h, h[3] == 0x0A && h[4] == 2 ? 13 : (h[2] & 0xff) + 6);
			System.arraycopy(read(f.length - 5), 0, f, 5, f.length - 5);
			if (h[3] == (byte) group && h[4] == (byte) cmd)
				return f;
		}
	}

	void close() throws Exception {
		service.release();
		shadowOf(socket).getInputStreamFeeder().close();
	}

	/** A speaker frame: 0x55 0xAA, payload length, group, command, payload, checksum. */
	static byte[] frame(int group, int cmd, int... payload) {
		byte[] f = new byte[payload.length + 6];
		f[0] = 0x55;
		f[1] = (byte) 0xAA;
		f[2] = (byte) payload.length;
		f[3] = (byte) group;
		f[4] = (byte) cmd;
		int sum = -(payload.length + group + cmd);
		for (int i = 0; i < payload.length; i++) {
			f[5 + i] = (byte) payload[i];
			sum -= payload[i];
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	static boolean await(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return cond.getAsBoolean();
	}
}
