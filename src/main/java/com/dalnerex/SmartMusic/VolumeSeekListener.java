package com.dalnerex.SmartMusic;

import android.widget.SeekBar;

/**
 * The volume bar (0..32): sends the chosen volume to the speaker when the drag ends.
 */
final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Music_play player;

	VolumeSeekListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		BTUartService.getInstance().setVolume(seekBar.getProgress());
	}
}
