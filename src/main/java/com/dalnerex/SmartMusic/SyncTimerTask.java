package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class SyncTimerTask extends TimerTask {
	final BTUartService service;

	SyncTimerTask(BTUartService service) {
		this.service = service;
	}

	@Override
	public void run() {
	}
}
