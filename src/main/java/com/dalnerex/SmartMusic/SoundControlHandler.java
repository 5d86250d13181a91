package com.dalnerex.SmartMusic;

import android.os.Handler;
import android.os.Message;

// PLACEHOLDER: compiles only; the real class replaces it.
final class SoundControlHandler extends Handler {
	final SoundControl control;

	SoundControlHandler(SoundControl control) {
		this.control = control;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
