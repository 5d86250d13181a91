package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ResumePlayTask extends TimerTask {
	final Music_play player;

	ResumePlayTask(Music_play player) {
		this.player = player;
	}

	@Override
	public void run() {
	}
}
