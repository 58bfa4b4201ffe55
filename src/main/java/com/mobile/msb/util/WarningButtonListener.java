/*
 * Only the positive button acts here, calling discardAndFinish(null) on its MSBAlertUtils; every
 * other button does nothing.
 */
package com.mobile.msb.util;

import android.content.DialogInterface;

/**
 * "Continue" of MSBAlertUtils.showWarning drops the current page so that it can be tried again.
 */
class WarningButtonListener implements DialogInterface.OnClickListener {
	final MSBAlertUtils alertUtils;

	WarningButtonListener(MSBAlertUtils alertUtils) {
		this.alertUtils = alertUtils;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			alertUtils.discardAndFinish(null);
		}
	}
}
