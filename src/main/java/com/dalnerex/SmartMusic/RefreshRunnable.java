package com.dalnerex.SmartMusic;

// PLACEHOLDER: compiles only; the real class replaces it.
final class RefreshRunnable implements Runnable {
	final SoundControl control;

	RefreshRunnable(SoundControl control) {
		this.control = control;
	}

	@Override
	public void run() {
	}
}
