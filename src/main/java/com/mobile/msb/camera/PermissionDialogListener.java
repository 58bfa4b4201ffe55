/*
 * The settings intent is built from the activity's package name as a URI with the "package"
 * scheme, which the app details screen expects.
 */
package com.mobile.msb.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * OK of the storage permission dialog: opens this app's details page in its own task.
 */
class PermissionDialogListener implements DialogInterface.OnClickListener {
	final PermissionActivity activity;

	PermissionDialogListener(PermissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		// NEW_TASK opens the settings page in a task of its own rather than on top of this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
