/*
 * Shows a bitmap on the image task's result fragment when run, leaving its stored original bitmap
 * unchanged.
 */
package com.mobile.msb.fragment;

import android.graphics.Bitmap;

class BitmapDisplayRunnable implements Runnable {
	final ResultFragment.ImageProcessTask task;
	final Bitmap bitmap;

	BitmapDisplayRunnable(ResultFragment.ImageProcessTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		this.task.resultFragment.showBitmap(this.bitmap);
	}

}
