package com.dalnerex.SmartMusic;

import android.content.DialogInterface;

// PLACEHOLDER: compiles only; the real class replaces it.
final class PairedDeviceSelectListener implements DialogInterface.OnClickListener {
	final SoundControl control;

	PairedDeviceSelectListener(SoundControl control) {
		this.control = control;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
