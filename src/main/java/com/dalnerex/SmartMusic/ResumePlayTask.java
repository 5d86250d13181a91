package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * 1.5 s after playLocalTrack: the track switch is over, so the page follows the service's
 * track again (see UpdateRunnable).
 */
final class ResumePlayTask extends TimerTask
{
	final Music_play player;

	ResumePlayTask(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void run()
	{
		player.playSwitching = false;
	}
}
