/*
 * Mirrors the HEADSET and A2DP connection-state broadcasts into the service's two flags: each
 * broadcast sets its own profile's flag true only for STATE_CONNECTED, and false for any other
 * state.
 */
package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps headsetConnected / a2dpConnected from the two profiles' connection-state broadcasts.
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
	final BTUartService service;

	BluetoothStateReceiver(BTUartService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing EXTRA_STATE reads as 0 (STATE_DISCONNECTED), so it clears the flag.
		boolean connected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0) == BluetoothProfile.STATE_CONNECTED;
		if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction()))
			service.headsetConnected = connected;
		else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction()))
			service.a2dpConnected = connected;
	}
}
