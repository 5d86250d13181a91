package com.dalnerex.SmartMusic;

import android.view.View;

// PLACEHOLDER: compiles only; the real class replaces it.
final class RemoteClickListener implements View.OnClickListener {
	final SoundControl control;

	RemoteClickListener(SoundControl control) {
		this.control = control;
	}

	@Override
	public void onClick(View v) {
	}
}
