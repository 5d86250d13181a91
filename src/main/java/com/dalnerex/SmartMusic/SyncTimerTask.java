package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * Started by onSocketConnected: once the HEADSET and A2DP proxies are there, connects the
 * speaker's A2DP profile and stops.
 */
final class SyncTimerTask extends TimerTask {
	final BTUartService service;

	SyncTimerTask(BTUartService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.headsetReady && service.a2dpReady) {
			service.connectA2dp();
			cancel();
		}
	}
}
