/*
 * Redisplays the result fragment's stored original bitmap when run.
 */
package com.mobile.msb.fragment;

class ImageDisplayRunnable implements Runnable {
	final ResultFragment.ColorPopoverListener listener;

	ImageDisplayRunnable(ResultFragment.ColorPopoverListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Skips a null or recycled original, since a recycled bitmap cannot be drawn.
		if (listener.resultFragment.originalBitmap != null
				&& !listener.resultFragment.originalBitmap.isRecycled()) {
			listener.resultFragment.showBitmap(listener.resultFragment.originalBitmap);
		}
	}

}
