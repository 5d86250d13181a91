package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * A tap on the page outside any control: closes the list layout when it is shown.
 */
final class RootClickListener implements View.OnClickListener
{
	final Music_play player;

	RootClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		if (player.listShown)
		{
			player.listShown = false;
			player.playerLayout.setVisibility(View.VISIBLE);
			player.listLayout.setVisibility(View.GONE);
		}
	}
}
