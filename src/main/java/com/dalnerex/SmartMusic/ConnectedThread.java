package com.dalnerex.SmartMusic;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Owns the connected socket. Cuts whole frames (0x55 0xAA, length byte [2], [2] + 6 bytes in
 * all) out of whatever the socket delivers, skipping bytes before the sync bytes, and hands each
 * frame to uiHandler as message 1. A read failure, unless cancelled, is a lost link.
 */
final class ConnectedThread extends Thread {
	final BTUartService service;
	final BluetoothSocket socket;
	InputStream inStream;
	OutputStream outStream;
	volatile boolean cancelled = false;

	ConnectedThread(BTUartService service, BluetoothSocket socket) {
		this.service = service;
		this.socket = socket;
		try {
			inStream = socket.getInputStream();
			outStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void write(byte[] buffer) {
		try {
			outStream.write(buffer);
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void cancel() {
		cancelled = true;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		byte[] frame = service.rxBuffer;
		int count = 0;
		try {
			int n;
			while ((n = inStream.read(buffer)) >= 0) {
				for (int i = 0; i < n; i++) {
					byte b = buffer[i];
					frame[count++] = b;
					if (count == 1 && b != BTUartService.syncByte1) {
						count = 0;
					} else if (count == 2 && b != BTUartService.syncByte2) {
						// 0x55 0x55 0xAA: the second 0x55 may start the frame
						count = b == BTUartService.syncByte1 ? 1 : 0;
					} else if (count > 2 && count == (frame[2] & 0xff) + 6) {
						service.uiHandler.obtainMessage(1, Arrays.copyOf(frame, count)).sendToTarget();
						count = 0;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!cancelled) {
			BTUartService.connectionLost(service);
		}
	}
}
