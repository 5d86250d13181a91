package com.dalnerex.SmartMusic;

import java.util.TimerTask;

/**
 * sendDelayed's timer task: sends frame when it fires.
 */
final class DelayedSendTask extends TimerTask {
	final BTUartService service;
	byte[] frame;

	DelayedSendTask(BTUartService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.sendFrame(frame, 1);
	}
}
