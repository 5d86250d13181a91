package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * Runs every 10 ms after a frame that waits for its answer: once the answer came (ackReceived)
 * or delayMs has passed, opens gateOpen, clears the sending flag and stops.
 */
final class SendTimerTask extends TimerTask {
	final BTUartService service;

	SendTimerTask(BTUartService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.sendIndex += 10;
		if (service.ackReceived || service.sendIndex >= service.delayMs) {
			service.ackReceived = false;
			service.gateOpen = true;
			BTUartService.clearSending(service);
			cancel();
		}
	}
}
