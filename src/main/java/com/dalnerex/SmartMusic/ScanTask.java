package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * The card scan: each tick asks the speaker for the next card file (group 2 command 4 with the
 * 1-based file number, answered by 0x82/04). The scan ends when every file came, the page
 * stopped or five ticks in a row brought no file; then the list is reloaded.
 */
final class ScanTask extends TimerTask
{
	final Music_play player;

	ScanTask(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void run()
	{
		BTUartService service = BTUartService.getInstance();
		if (player.receivedFileCount > 0)
		{
			player.receivedFileCount = 0;
			player.scanTicks = 0;
		} else
		{
			player.scanTicks++;
		}
		if (player.scanStopped || player.sdFileCursor >= player.sdTrackCount || player.scanTicks > 5)
		{
			cancel();
			player.scanState = 0;
			service.sdScanActive = false;
			player.handler.sendEmptyMessage(5);
			return;
		}
		int number = player.sdFileCursor + 1;
		service.cmdSdFileQuery[5] = (byte)(number >> 8);
		service.cmdSdFileQuery[6] = (byte)number;
		service.sendFrame(service.cmdSdFileQuery, 0);
	}
}
