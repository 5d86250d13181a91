package com.dalnerex.SmartMusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// PLACEHOLDER: compiles only; the real class replaces it.
final class BluetoothStateReceiver extends BroadcastReceiver {
	final BTUartService service;

	BluetoothStateReceiver(BTUartService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
