package com.dalnerex.SmartMusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// PLACEHOLDER: compiles only; the real class replaces it.
final class StatusReceiver extends BroadcastReceiver {
	final Music_play player;

	StatusReceiver(Music_play player) {
		this.player = player;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
