package com.mobile.msb.fragment;

class PreviewRefreshRunnable implements Runnable {
	final ResultFragment fragment;

	PreviewRefreshRunnable(ResultFragment fragment) {
		this.fragment = fragment;
	}

	// Reloads the original bitmap if needed before applying the color mode.
	@Override
	public void run() {
		// A recycled bitmap cannot be drawn or filtered, so it is reloaded just as a missing one
		// is.
		if (fragment.originalBitmap == null
				|| fragment.originalBitmap.isRecycled()) {
			fragment.originalBitmap = fragment.loadImageBitmap();
			fragment.applyColorMode();
		} else {
			fragment.applyColorMode();
		}
	}

}
