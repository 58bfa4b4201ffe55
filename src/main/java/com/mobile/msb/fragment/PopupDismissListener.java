/*
 * Popup dismiss listener holding a result fragment; its onDismiss body is empty, so dismissal
 * triggers nothing.
 */
package com.mobile.msb.fragment;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final ResultFragment fragment;

	PopupDismissListener(ResultFragment fragment) {
		this.fragment = fragment;
	}

	// ///////////// OverRiden Methods /////////////////////
	@Override
	public void onDismiss() {
	}
}
