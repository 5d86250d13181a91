package com.dalnerex.SmartMusic;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * The service's main-thread handler. 5: shows the connecting dialog while the connect is still
 * running; 3: shows deviceName; 1: a frame from ConnectedThread, whose mode (0x81) and volume
 * (0x84) are kept before SoundControl, and Music_play while it is shown, read it.
 */
final class MessageHandler extends Handler {
	final BTUartService service;

	MessageHandler(BTUartService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			byte[] frame = (byte[]) msg.obj;
			if ((frame[3] & 0xff) == 0x81)
				service.speakerMode = frame[5] & 0xff;
			if ((frame[3] & 0xff) == 0x84)
				service.speakerVolume = frame[5] & 0xff;
			service.ackReceived = true;
			((SoundControl) service.context).parsePacket(frame);
			if (service.musicPageActive)
				((Music_play) service.activeContext).parseFrame(frame, frame.length);
			break;
		case 3:
			Toast.makeText(service.context, service.deviceName, Toast.LENGTH_SHORT).show();
			break;
		case 5:
			// The connect may already be over when this runs; then no dialog is left behind.
			if (service.state == 2)
				service.progressDialog = ProgressDialog.show(service.context, null, service.device.getName(), true);
			break;
		}
	}
}
