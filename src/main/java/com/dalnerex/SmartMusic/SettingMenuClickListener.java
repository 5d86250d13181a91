package com.dalnerex.SmartMusic;

import android.view.View;

// PLACEHOLDER: compiles only; the real class replaces it.
final class SettingMenuClickListener implements View.OnClickListener {
	final SoundControl control;

	SettingMenuClickListener(SoundControl control) {
		this.control = control;
	}

	@Override
	public void onClick(View v) {
	}
}
