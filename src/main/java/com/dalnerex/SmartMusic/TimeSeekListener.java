package com.dalnerex.SmartMusic;

import android.widget.SeekBar;

/**
 * The time bar: while it is dragged, progress and card status updates leave it alone; when the
 * drag ends, a local track is moved to the chosen position (ms).
 */
final class TimeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Music_play player;

	TimeSeekListener(Music_play player)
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
		player.dragTime = true;
		player.updatesHeld = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		player.dragTime = false;
		player.updatesHeld = false;
		if (BTUartService.getInstance().playListType == 0 && player.localPlaying)
		{
			BTUartService.getInstance().mediaPlayer.seekTo(seekBar.getProgress());
		}
	}
}
