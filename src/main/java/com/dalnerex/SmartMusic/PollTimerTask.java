package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class PollTimerTask extends TimerTask {
	final SoundControl control;

	PollTimerTask(SoundControl control) {
		this.control = control;
	}

	@Override
	public void run() {
	}
}
