package com.dalnerex.SmartMusic;

// PLACEHOLDER: compiles only; the real class replaces it.
final class UpdateRunnable implements Runnable {
	final Music_play player;

	UpdateRunnable(Music_play player) {
		this.player = player;
	}

	@Override
	public void run() {
	}
}
