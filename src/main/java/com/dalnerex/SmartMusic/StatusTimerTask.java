package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class StatusTimerTask extends TimerTask {
	final SoundControl control;

	StatusTimerTask(SoundControl control) {
		this.control = control;
	}

	@Override
	public void run() {
	}
}
