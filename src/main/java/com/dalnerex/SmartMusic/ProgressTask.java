package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * Every 100 ms: runs the local progress poll (updateRunnable) on the main thread.
 */
final class ProgressTask extends TimerTask
{
	final Music_play player;

	ProgressTask(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void run()
	{
		player.handler.post(player.updateRunnable);
	}
}
