package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class StatusTask extends TimerTask {
	final Music_play player;

	StatusTask(Music_play player) {
		this.player = player;
	}

	@Override
	public void run() {
	}
}
