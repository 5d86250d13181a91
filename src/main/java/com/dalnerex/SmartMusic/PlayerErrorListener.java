package com.dalnerex.SmartMusic;

import android.media.MediaPlayer;

/**
 * A local player error: resets the player and shows the page as stopped.
 */
final class PlayerErrorListener implements MediaPlayer.OnErrorListener
{
	final Music_play player;

	PlayerErrorListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		mp.reset();
		player.localPlaying = false;
		player.stopPlayback();
		return true;
	}
}
