package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The title's home image: leaves the music page for the main screen.
 */
final class HomeClickListener implements View.OnClickListener
{
	final Music_play player;

	HomeClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		player.finish();
	}
}
