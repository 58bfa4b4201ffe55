/*
 * Touch listener for the scan button that never consumes an event, so normal click handling still
 * runs.
 */
package com.mobile.msb.activity;

import android.view.MotionEvent;
import android.view.View;

class ScanTouchListener implements View.OnTouchListener {
	final ScanActivity scanActivity;

	ScanTouchListener(ScanActivity scanActivity) {
		this.scanActivity = scanActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
