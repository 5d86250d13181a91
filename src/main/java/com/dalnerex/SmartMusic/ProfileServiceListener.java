package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothProfile;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
	final BTUartService service;

	ProfileServiceListener(BTUartService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
	}

	@Override
	public void onServiceDisconnected(int profile) {
	}
}
