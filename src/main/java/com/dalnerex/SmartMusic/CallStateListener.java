package com.dalnerex.SmartMusic;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses the local player when a call rings or is taken, and resumes it when the call ends.
 */
final class CallStateListener extends PhoneStateListener
{
	final Music_play player;

	CallStateListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onCallStateChanged(int state, String number)
	{
		BTUartService service = BTUartService.getInstance();
		if (state == TelephonyManager.CALL_STATE_IDLE)
		{
			if (player.pausedByCall)
			{
				player.pausedByCall = false;
				service.mediaPlayer.start();
				player.refreshPlayState();
			}
		} else
		if (service.mediaPlayer.isPlaying())
		{
			service.mediaPlayer.pause();
			player.pausedByCall = true;
			player.isPlayingFlag = false;
			player.refreshPlayState();
		}
	}
}
