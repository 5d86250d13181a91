package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The next track of the page's list (Music_play.stepTrack).
 */
final class NextClickListener implements View.OnClickListener
{
	final Music_play player;

	NextClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		player.stepTrack(1);
	}
}
