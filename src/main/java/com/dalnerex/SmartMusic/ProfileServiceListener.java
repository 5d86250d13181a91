/*
 * Holds the HEADSET and A2DP proxies the adapter hands out. On connect, the proxy is cast to its
 * profile type and its ready flag is set. On disconnect, both are cleared.
 */
package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

/**
 * Keeps the HEADSET and A2DP proxies in headset / a2dp and their ready flags.
 */
final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
	final BTUartService service;

	ProfileServiceListener(BTUartService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		// Other profiles are ignored.
		if (profile == BluetoothProfile.HEADSET) {
			service.headset = (BluetoothHeadset) proxy;
			service.headsetReady = true;
		} else if (profile == BluetoothProfile.A2DP) {
			service.a2dp = (BluetoothA2dp) proxy;
			service.a2dpReady = true;
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {
		if (profile == BluetoothProfile.HEADSET) {
			// A null proxy and a false flag together mean the proxy is not available until
			// onServiceConnected runs again.
			service.headset = null;
			service.headsetReady = false;
		} else if (profile == BluetoothProfile.A2DP) {
			service.a2dp = null;
			service.a2dpReady = false;
		}
	}
}
