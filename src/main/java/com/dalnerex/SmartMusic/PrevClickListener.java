package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The previous track of the page's list, wrapping at its ends; play order 2 (shuffle) picks one at
 * random. Local: playLocalTrack; card: asks the speaker to play that file (group 3 command 0x0D).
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
		BTUartService service = BTUartService.getInstance();
		int count = service.lastVolume == 0 ? player.localTrackCount : player.sdTrackCount;
		if (count <= 0)
		{
			return;
		}
		int index;
		if (player.playOrder == 2)
		{
			index = (int)(Math.random() * count);
		} else
		{
			index = player.currentTrackIndex - 1;
			if (index < 0 || index >= count)
			{
				index = count - 1;
			}
		}
		player.playTrack(index);
	}
}
