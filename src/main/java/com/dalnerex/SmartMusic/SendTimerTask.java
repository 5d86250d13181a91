package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class SendTimerTask extends TimerTask {
	final BTUartService service;

	SendTimerTask(BTUartService service) {
		this.service = service;
	}

	@Override
	public void run() {
	}
}
