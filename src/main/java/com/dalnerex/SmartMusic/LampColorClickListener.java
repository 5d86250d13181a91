package com.dalnerex.SmartMusic;

import android.view.View;

// PLACEHOLDER: compiles only; the real class replaces it.
final class LampColorClickListener implements View.OnClickListener {
	final SoundControl control;

	LampColorClickListener(SoundControl control) {
		this.control = control;
	}

	@Override
	public void onClick(View v) {
	}
}
