package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * A row's delete image (its tag is the music_list ID): removes the row and reloads the list.
 */
final class DeleteClickListener implements View.OnClickListener
{
	final Music_play player;

	DeleteClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		player.database.execSQL("delete from music_list where ID=?", new Object[] {
			v.getTag()
		});
		player.loadPlaylist(BTUartService.getInstance().playListType);
	}
}
