package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The previous track of the page's list (Music_play.stepTrack).
 */
final class PrevClickListener implements View.OnClickListener
{
	final Music_play player;

	PrevClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		player.stepTrack(-1);
	}
}
