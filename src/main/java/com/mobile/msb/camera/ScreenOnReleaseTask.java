/*
 * When run, clears the keep-screen-on flag on the shared AppContext instance.
 */
package com.mobile.msb.camera;

class ScreenOnReleaseTask implements Runnable {
	final SelfTimerController controller;

	ScreenOnReleaseTask(SelfTimerController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		AppContext.getInstance().setKeepScreenOn(false);
	}
}
