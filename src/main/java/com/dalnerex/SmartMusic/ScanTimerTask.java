package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ScanTimerTask extends TimerTask {
	final SoundControl control;

	ScanTimerTask(SoundControl control) {
		this.control = control;
	}

	@Override
	public void run() {
	}
}
