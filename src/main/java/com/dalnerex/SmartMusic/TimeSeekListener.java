package com.dalnerex.SmartMusic;

import android.widget.SeekBar;

// PLACEHOLDER: compiles only; the real class replaces it.
final class TimeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Music_play player;

	TimeSeekListener(Music_play player) {
		this.player = player;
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
