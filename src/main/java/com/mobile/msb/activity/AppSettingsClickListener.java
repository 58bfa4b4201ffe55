/*
 * Handles the positive button of the camera-permission dialog by opening this app's system details
 * page, where the permission can be granted by hand.
 */
package com.mobile.msb.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class AppSettingsClickListener implements DialogInterface.OnClickListener {
	final ScanActivity scanActivity;

	AppSettingsClickListener(ScanActivity scanActivity) {
		this.scanActivity = scanActivity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Open the app settings so that the user can grant the camera permission manually
		Intent appSettingsIntent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", scanActivity.getPackageName(), null));
		// NEW_TASK lets the settings screen start in its own task.
		appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		scanActivity.startActivity(appSettingsIntent);

	}

}
