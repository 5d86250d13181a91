package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothSocket;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ConnectedThread extends Thread {
	final BTUartService service;

	ConnectedThread(BTUartService service, BluetoothSocket socket) {
		this.service = service;
	}

	void write(byte[] buffer) {
	}

	void cancel() {
	}

	@Override
	public void run() {
	}
}
