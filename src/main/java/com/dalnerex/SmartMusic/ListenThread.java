package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Waits on an RFCOMM server socket for the speaker to connect to the phone and hands the
 * accepted socket, with its device, to onSocketConnected. cancel closes the server socket.
 */
final class ListenThread extends Thread {
	final BTUartService service;
	BluetoothServerSocket serverSocket;

	ListenThread(BTUartService service) {
		this.service = service;
		try {
			serverSocket = service.bluetoothAdapter.listenUsingRfcommWithServiceRecord("BTUartService", service.serviceUuid);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void cancel() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			BluetoothSocket socket = serverSocket.accept();
			// onSocketConnected stores this device's address as "save_device"
			service.device = socket.getRemoteDevice();
			service.onSocketConnected(socket);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
