/*
 * When run, sets the camera torch to mode 0 through the static CameraController call.
 */
package com.mobile.msb.camera;

import com.mobile.msb.camera.cameracontroller.CameraController;

class TorchOffTask implements Runnable {
	final SelfTimerController controller;

	TorchOffTask(SelfTimerController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		CameraController.setTorchMode(0);
	}
}
