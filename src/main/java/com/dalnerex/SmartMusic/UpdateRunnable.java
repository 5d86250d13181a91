package com.dalnerex.SmartMusic;

/**
 * Polls the local player on the main thread. While it plays: hands the track that
 * playLocalTrack started to the service once (so its playNext goes on from there), follows the
 * service's track once the switch is over (the next one after a track ends) and shows the
 * progress unless the time bar is being dragged.
 */
final class UpdateRunnable implements Runnable
{
	final Music_play player;

	UpdateRunnable(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void run()
	{
		BTUartService service = BTUartService.getInstance();
		if (service.playListType != 0 || !service.mediaPlayer.isPlaying())
		{
			return;
		}
		player.localPlaying = true;
		if (!player.playConfirmed)
		{
			service.currentIndex = player.currentTrackIndex;
			player.playConfirmed = true;
		} else
		if (!player.playSwitching && service.currentIndex != player.currentTrackIndex)
		{
			player.currentTrackIndex = service.currentIndex;
			player.handler.sendEmptyMessage(6);
			player.handler.sendEmptyMessage(5);
		}
		if (!player.dragTime)
		{
			player.handler.sendEmptyMessage(7);
		}
	}
}
