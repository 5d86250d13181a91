package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ProgressTask extends TimerTask {
	final Music_play player;

	ProgressTask(Music_play player) {
		this.player = player;
	}

	@Override
	public void run() {
	}
}
