/*
 * Handles a dialog button click by opening the system app-details settings screen for this app's
 * package, launched through the AppContext passed in at construction.
 */
package com.mobile.msb.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class AppSettingsClickListener implements DialogInterface.OnClickListener {
	final AppContext mainScreen;
	
	AppSettingsClickListener(AppContext appContext) {
		mainScreen = appContext;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int item) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainScreen.getPackageName(), null));
		// The new-task flag lets the settings activity start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainScreen.startActivity(intent);
	}
}
