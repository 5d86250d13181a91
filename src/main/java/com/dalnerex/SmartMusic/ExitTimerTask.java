package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ExitTimerTask extends TimerTask {
	final SoundControl control;

	ExitTimerTask(SoundControl control) {
		this.control = control;
	}

	@Override
	public void run() {
	}
}
