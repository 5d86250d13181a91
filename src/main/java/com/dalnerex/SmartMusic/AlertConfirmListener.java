/*
 * Dismisses the dialog whose button was pressed, the same for every button index; the stored
 * service plays no part in the click.
 */
package com.dalnerex.SmartMusic;

import android.content.DialogInterface;

/**
 * The button of showAlert's dialog: closes it.
 */
final class AlertConfirmListener implements DialogInterface.OnClickListener {
	final BTUartService service;

	AlertConfirmListener(BTUartService service) {
		this.service = service;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
