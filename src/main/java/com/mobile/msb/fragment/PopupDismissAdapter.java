/*
 * Popup dismiss listener tied to a result fragment; dismissing the popup does nothing.
 */
package com.mobile.msb.fragment;

import android.widget.PopupWindow;

class PopupDismissAdapter implements PopupWindow.OnDismissListener {
	final ResultFragment fragment;

	PopupDismissAdapter(ResultFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss() {
	}

}
