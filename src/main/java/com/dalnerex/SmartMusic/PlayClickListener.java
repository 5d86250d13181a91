package com.dalnerex.SmartMusic;

import android.view.View;

// PLACEHOLDER: compiles only; the real class replaces it.
final class PlayClickListener implements View.OnClickListener {
	final Music_play player;

	PlayClickListener(Music_play player) {
		this.player = player;
	}

	@Override
	public void onClick(View v) {
	}
}
