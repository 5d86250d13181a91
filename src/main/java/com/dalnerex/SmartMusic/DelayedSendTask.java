package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class DelayedSendTask extends TimerTask {
	final BTUartService service;

	DelayedSendTask(BTUartService service) {
		this.service = service;
	}

	byte[] frame;

	@Override
	public void run() {
	}
}
