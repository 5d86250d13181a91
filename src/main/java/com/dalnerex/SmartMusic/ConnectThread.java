package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Opens the RFCOMM socket to the speaker on its own thread: success goes to onSocketConnected,
 * failure to connectionFailed. cancel closes the socket.
 */
final class ConnectThread extends Thread {
	final BTUartService service;
	BluetoothSocket socket;

	ConnectThread(BTUartService service, BluetoothDevice device) {
		this.service = service;
		try {
			socket = device.createRfcommSocketToServiceRecord(service.serviceUuid);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void cancel() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Discovery slows the connection down
		service.bluetoothAdapter.cancelDiscovery();
		try {
			socket.connect();
		} catch (IOException e) {
			BTUartService.connectionFailed(service);
			cancel();
			return;
		}
		// Cleared first, so that onSocketConnected does not close this socket.
		synchronized (service) {
			BTUartService.clearConnectThread(service);
		}
		service.onSocketConnected(socket);
	}
}
