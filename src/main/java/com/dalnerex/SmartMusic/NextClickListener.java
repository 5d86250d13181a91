package com.dalnerex.SmartMusic;

import android.view.View;

// PLACEHOLDER: compiles only; the real class replaces it.
final class NextClickListener implements View.OnClickListener {
	final Music_play player;

	NextClickListener(Music_play player) {
		this.player = player;
	}

	@Override
	public void onClick(View v) {
	}
}
