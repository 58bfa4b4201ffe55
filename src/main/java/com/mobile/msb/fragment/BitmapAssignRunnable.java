/*
 * Stores a decoded bitmap as the result fragment's original and shows it when run.
 */
package com.mobile.msb.fragment;

import android.graphics.Bitmap;

class BitmapAssignRunnable implements Runnable {
	final ResultFragment.ImageProcessTask task;
	final Bitmap bitmap;

	BitmapAssignRunnable(ResultFragment.ImageProcessTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// Set before display, because ImageDisplayRunnable later redisplays this stored original.
		this.task.resultFragment.originalBitmap = this.bitmap;
		this.task.resultFragment.showBitmap(this.bitmap);
	}

}
