package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * Every 700 ms while the page shows the card list and no scan runs: asks the speaker for the
 * card play status (group 3 command 0x20, answered by 0x83/0x20).
 */
final class StatusTask extends TimerTask
{
	final Music_play player;

	StatusTask(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void run()
	{
		BTUartService service = BTUartService.getInstance();
		if (player.isActive && service.playListType == 1 && player.scanState == 0)
		{
			service.sendFrame(service.cmdSdStatusQuery, 0);
		}
	}
}
