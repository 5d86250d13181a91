package com.dalnerex.SmartMusic;

import android.os.Handler;
import android.os.Message;

// PLACEHOLDER: compiles only; the real class replaces it.
final class MessageHandler extends Handler {
	final BTUartService service;

	MessageHandler(BTUartService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
