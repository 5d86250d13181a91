package com.dalnerex.SmartMusic;

import android.content.DialogInterface;

// PLACEHOLDER: compiles only; the real class replaces it.
final class AlertConfirmListener implements DialogInterface.OnClickListener {
	final BTUartService service;

	AlertConfirmListener(BTUartService service) {
		this.service = service;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
