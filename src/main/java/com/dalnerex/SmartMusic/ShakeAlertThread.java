package com.dalnerex.SmartMusic;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ShakeAlertThread extends Thread {
	final SoundControl control;

	ShakeAlertThread(SoundControl control) {
		this.control = control;
	}

	@Override
	public void run() {
	}
}
