package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * Steps the play order 0 (loop all), 1 (repeat one), 2 (shuffle), shows its icon and saves it
 * as "play_order_type".
 */
final class OrderClickListener implements View.OnClickListener
{
	final Music_play player;

	OrderClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		player.playOrder = (player.playOrder + 1) % 3;
		if (player.playOrder == 0)
		{
			player.orderButton.setImageResource(R.drawable.play_order0);
		} else
		if (player.playOrder == 1)
		{
			player.orderButton.setImageResource(R.drawable.play_order1);
		} else
		{
			player.orderButton.setImageResource(R.drawable.play_order2);
		}
		player.prefsStore.putInt("play_order_type", player.playOrder);
	}
}
