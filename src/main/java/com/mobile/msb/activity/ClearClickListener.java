/*
 * Wipes every stroke from the owning activity's signature pad when the clear button is clicked.
 */
package com.mobile.msb.activity;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
	final SignaturePadActivity activity;

	ClearClickListener(SignaturePadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.signaturePad.clear();
	}
}
