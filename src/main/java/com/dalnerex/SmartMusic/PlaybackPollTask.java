package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class PlaybackPollTask extends TimerTask {
	final BTUartService service;

	PlaybackPollTask(BTUartService service) {
		this.service = service;
	}

	@Override
	public void run() {
	}
}
