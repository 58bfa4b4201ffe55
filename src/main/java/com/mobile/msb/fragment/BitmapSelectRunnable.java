package com.mobile.msb.fragment;

import android.graphics.Bitmap;

/**
 * Passes a ColorFilterTask result to showBitmap. The bitmap is fixed at construction and shown as
 * is.
 */
class BitmapSelectRunnable implements Runnable {
	final ResultFragment.ColorFilterTask task;
	final Bitmap bitmap;

	BitmapSelectRunnable(ResultFragment.ColorFilterTask colorfiltertask, Bitmap bitmap) {
		this.task = colorfiltertask;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		this.task.resultFragment.showBitmap(this.bitmap);
	}

}
