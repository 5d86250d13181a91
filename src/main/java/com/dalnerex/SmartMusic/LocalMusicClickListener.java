package com.dalnerex.SmartMusic;

import android.view.View;

// PLACEHOLDER: compiles only; the real class replaces it.
final class LocalMusicClickListener implements View.OnClickListener {
	final SoundControl control;

	LocalMusicClickListener(SoundControl control) {
		this.control = control;
	}

	@Override
	public void onClick(View v) {
	}
}
