/*
 * Alternates the torch between mode 0 and mode 3 on each run, tracking the last setting in
 * torchOn.
 */
package com.mobile.msb.camera;

import android.util.Log;

import com.mobile.msb.camera.cameracontroller.CameraController;

class TorchBlinkTask implements Runnable {
	final SelfTimerController controller;
	boolean torchOn;

	TorchBlinkTask(SelfTimerController controller) {
		this.controller = controller;
		torchOn = false;
	}

	@Override
	public void run() {
		try {
			if (torchOn) {
				CameraController.setTorchMode(0);
				torchOn = false;
			} else {
				CameraController
						.setTorchMode(3);
				torchOn = true;
			}
		} catch (Exception e) {
			Log.e("Self-timer",
					"finalcountdownHandler exception: " + Log.getStackTraceString(e));
		}

		// Reschedules itself every 50 ms, so toggling continues until this task's blinkHandler
		// callbacks are removed.
		controller.blinkHandler.postDelayed(this, 50);
	}
}
