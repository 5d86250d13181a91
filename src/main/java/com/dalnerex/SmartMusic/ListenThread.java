package com.dalnerex.SmartMusic;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ListenThread extends Thread {
	final BTUartService service;

	ListenThread(BTUartService service) {
		this.service = service;
	}

	void cancel() {
	}

	@Override
	public void run() {
	}
}
