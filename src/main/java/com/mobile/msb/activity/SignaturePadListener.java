/*
 * Mirrors the signature pad's state onto the activity's buttons: enableButtons and disableButtons
 * toggle save and clear together, and the stroke-start callback does nothing.
 */
package com.mobile.msb.activity;

import com.mobile.msb.signaturepad.views.SignaturePad;

class SignaturePadListener implements SignaturePad.SignatureListener {
	final SignaturePadActivity activity;

	SignaturePadListener(SignaturePadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void enableButtons() {
		activity.saveButton.setEnabled(true);
		activity.clearButton.setEnabled(true);
	}

	@Override
	public void onStrokeStart() {

	}

	@Override
	public void disableButtons() {
		activity.saveButton.setEnabled(false);
		activity.clearButton.setEnabled(false);
	}
}
