package com.dalnerex.SmartMusic;

import android.view.KeyEvent;
import android.view.View;

/**
 * The title's back image: does what the back key does (closes the list, else the page).
 */
final class BackClickListener implements View.OnClickListener
{
	final Music_play player;

	BackClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
