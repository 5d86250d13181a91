package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ScanTask extends TimerTask {
	final Music_play player;

	ScanTask(Music_play player) {
		this.player = player;
	}

	@Override
	public void run() {
	}
}
