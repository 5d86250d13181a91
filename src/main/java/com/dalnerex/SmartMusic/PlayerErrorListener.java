package com.dalnerex.SmartMusic;

import android.media.MediaPlayer;

// PLACEHOLDER: compiles only; the real class replaces it.
final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	final Music_play player;

	PlayerErrorListener(Music_play player) {
		this.player = player;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
