package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The list image: shows the list layout instead of the player layout.
 */
final class ListClickListener implements View.OnClickListener
{
	final Music_play player;

	ListClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		player.listShown = true;
		player.playerLayout.setVisibility(View.GONE);
		player.listLayout.setVisibility(View.VISIBLE);
	}
}
