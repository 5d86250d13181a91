package com.dalnerex.SmartMusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The service's link status broadcasts (ACTION_BT_status): redraws the page's play state.
 */
final class StatusReceiver extends BroadcastReceiver
{
	final Music_play player;

	StatusReceiver(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		BTUartService.logDebug("music_play status:" + intent.getIntExtra("status", 0));
		player.refreshPlayState();
	}
}
