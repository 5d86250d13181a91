package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * A tapped row (its tag is the list position): plays that local file, or asks the speaker to
 * play that card file (group 3 command 0x0D with the file index; 0x83/0x0D answers a failure).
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
		BTUartService service = BTUartService.getInstance();
		player.currentTrackIndex = ((Integer)v.getTag()).intValue();
		if (service.lastVolume == 0)
		{
			player.playLocalTrack();
		} else
		{
			int fileIndex = player.sdTracks[player.currentTrackIndex].fileIndex;
			service.cmdQuery[5] = (byte)(fileIndex >> 8);
			service.cmdQuery[6] = (byte)fileIndex;
			service.sendFrame(service.cmdQuery, 1);
		}
	}
}
