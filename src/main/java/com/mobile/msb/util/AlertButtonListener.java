/*
 * A positive click calls stopPluginAndFinish, and any other button calls discardAndFinish; both
 * calls pass null to the MSBAlertUtils this listener was built with.
 */
package com.mobile.msb.util;

import android.content.DialogInterface;

/**
 * Buttons of MSBAlertUtils.showAlert: "Continue" goes on to the caller with what is kept
 * (STOP_PLUGIN), "Cancel" drops the current page (DISCARD_OPT).
 */
class AlertButtonListener implements DialogInterface.OnClickListener {
	final MSBAlertUtils alertUtils;

	AlertButtonListener(MSBAlertUtils alertUtils) {
		this.alertUtils = alertUtils;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			alertUtils.stopPluginAndFinish(null);
		} else {
			alertUtils.discardAndFinish(null);
		}
	}
}
