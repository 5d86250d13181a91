package com.dalnerex.SmartMusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// PLACEHOLDER: compiles only; the real class replaces it.
final class BluetoothEventReceiver extends BroadcastReceiver {
	final SoundControl control;

	BluetoothEventReceiver(SoundControl control) {
		this.control = control;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
