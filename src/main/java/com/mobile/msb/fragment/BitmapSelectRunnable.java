/*
 * Same display step as BitmapDisplayRunnable, reached through a color filter task; the stored
 * original bitmap stays unchanged.
 */
package com.mobile.msb.fragment;

import android.graphics.Bitmap;

class BitmapSelectRunnable implements Runnable {
	final ResultFragment.ColorFilterTask task;
	final Bitmap bitmap;

	BitmapSelectRunnable(ResultFragment.ColorFilterTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		this.task.resultFragment.showBitmap(this.bitmap);
	}

}
