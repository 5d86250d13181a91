package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * A tapped row (its tag is the list position): plays that local file or card file.
 */
final class ListItemClickListener implements View.OnClickListener
{
	final Music_play player;

	ListItemClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		player.playTrack(((Integer)v.getTag()).intValue());
	}
}
