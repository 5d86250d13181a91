package com.dalnerex.SmartMusic;

import android.media.MediaPlayer;

/**
 * Plays the next local track when one ends.
 */
final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final BTUartService service;

	CompletionListener(BTUartService service) {
		this.service = service;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		service.playNext();
	}
}
