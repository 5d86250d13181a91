package com.dalnerex.SmartMusic;

import java.util.TimerTask;

// PLACEHOLDER: compiles only; the real class replaces it.
final class DelayedInitTask extends TimerTask {
	final SoundControl control;

	DelayedInitTask(SoundControl control) {
		this.control = control;
	}

	@Override
	public void run() {
	}
}
