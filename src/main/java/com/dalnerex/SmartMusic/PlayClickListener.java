package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * Play/pause. Local list: pauses the player, resumes a paused track or plays the current one.
 * Card list: stops the speaker's track (group 3 command 0x23) while it plays, else asks it to
 * play the current card file.
 */
final class PlayClickListener implements View.OnClickListener
{
	final Music_play player;

	PlayClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		BTUartService service = BTUartService.getInstance();
		if (service.playListType == 0)
		{
			if (service.mediaPlayer.isPlaying())
			{
				service.mediaPlayer.pause();
				player.isPlayingFlag = false;
			} else
			if (player.localPlaying)
			{
				service.mediaPlayer.start();
			} else
			{
				player.playLocalTrack();
				return;
			}
			player.refreshPlayState();
		} else
		if (player.isPlayingFlag)
		{
			service.sendFrame(service.cmdStopPlay, 1);
		} else
		if (player.currentTrackIndex < player.sdTrackCount)
		{
			player.playTrack(player.currentTrackIndex);
		}
	}
}
