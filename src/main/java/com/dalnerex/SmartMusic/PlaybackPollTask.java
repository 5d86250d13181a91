package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * Keeps playPosition and playDuration of the local player while it plays.
 */
final class PlaybackPollTask extends TimerTask {
	final BTUartService service;

	PlaybackPollTask(BTUartService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.mediaPlayer.isPlaying()) {
			service.playPosition = service.mediaPlayer.getCurrentPosition();
			service.playDuration = service.mediaPlayer.getDuration();
		}
	}
}
