package com.dalnerex.SmartMusic;

import android.os.Handler;
import android.os.Message;

// PLACEHOLDER: compiles only; the real class replaces it.
final class MessageHandler2 extends Handler {
	final Music_play player;

	MessageHandler2(Music_play player) {
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
