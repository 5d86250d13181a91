package com.dalnerex.SmartMusic;

import android.view.View;

// PLACEHOLDER: compiles only; the real class replaces it.
final class UsbAuxClickListener implements View.OnClickListener {
	final SoundControl control;

	UsbAuxClickListener(SoundControl control) {
		this.control = control;
	}

	@Override
	public void onClick(View v) {
	}
}
