package com.mobile.msb.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Set on the progress dialog so the dialog stays up until code dismisses it. The fragment
 * reference is not read.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
	final ProgressDialogFragment fragment;

	DialogKeyListener(ProgressDialogFragment fragment) {
		this.fragment = fragment;
	}

	// Consumes the back key so the dialog cannot be dismissed.
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		return true;
	}

}
