package com.dalnerex.SmartMusic;

import android.media.MediaPlayer;

// PLACEHOLDER: compiles only; the real class replaces it.
final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final BTUartService service;

	CompletionListener(BTUartService service) {
		this.service = service;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}
}
