/*
 * On save, encodes the signature pad's transparent bitmap as Base64 into a static field and
 * finishes the activity with a result; an encoding IOException shows a warning instead.
 */
package com.mobile.msb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.mobile.msb.util.MSBAlertUtils;

import java.io.IOException;

class SaveClickListener implements View.OnClickListener {
	final SignaturePadActivity activity;

	SaveClickListener(SignaturePadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Bitmap transparentSignatureBitmap = activity.signaturePad
				.getTransparentSignatureBitmap();
		try {
			// The encoded signature goes into a static field on MSBPluginActivity, not into the
			// returned Intent.
			MSBPluginActivity.base64Signature = MSBPluginActivity.encodeBitmapToBase64Binary(transparentSignatureBitmap);
			
		} catch (IOException e) {
			new MSBAlertUtils(activity, null,null,activity.getResources())
			.showWarning("Please try again.File not found");
			// Returning here keeps the activity open so the user can try saving again.
			return;
		}
		// The activity finishes with RESULT_OK and SCAN_FINISH only once encoding succeeded. On
		// failure the warning stays up instead.
		Intent data = new Intent();
		data.putExtra("SCAN_FINISH", true);
		activity.setResult(Activity.RESULT_OK, data);
		System.gc();
		activity.finish();
	}
}
