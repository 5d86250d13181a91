package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothDevice;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ConnectThread extends Thread {
	final BTUartService service;

	ConnectThread(BTUartService service, BluetoothDevice device) {
		this.service = service;
	}

	void cancel() {
	}

	@Override
	public void run() {
	}
}
