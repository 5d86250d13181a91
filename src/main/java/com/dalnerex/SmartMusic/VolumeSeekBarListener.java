package com.dalnerex.SmartMusic;

import android.widget.SeekBar;

// PLACEHOLDER: compiles only; the real class replaces it.
final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SoundControl control;

	VolumeSeekBarListener(SoundControl control) {
		this.control = control;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
