/*
 * Drives the self-timer countdown. Each tick may update the torch through the shared controller.
 * Finishing cancels the pending torch and blink callbacks, restores the saved torch mode and asks
 * the main screen to take the picture.
 */
package com.mobile.msb.camera;

import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;

import com.mobile.msb.camera.cameracontroller.CameraController;

class SelfTimerCountDown extends CountDownTimer {
	final SelfTimerController controller;

	SelfTimerCountDown(SelfTimerController controller, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);

		this.controller = controller;
	}

	@Override
	public void onFinish() {
		controller.torchHandler.removeCallbacks(controller.torchTask);
		controller.blinkHandler.removeCallbacks(controller.blinkTask);
		if (controller.torchEnabled) {
			if (CameraController.getInstance() != null) {
				CameraController.setTorchMode(controller.previousTorchMode);
			}
		}

		Message message = new Message();
		message.what = MSBMainScreen.MSG_TAKE_PICTURE;
		CameraApplication.getMessageHandler().sendMessage(message);

		// Drops the controller's reference to this finished countdown.
		controller.timer = null;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (controller.torchEnabled || controller.blinkEnabled) {
			// Integer division makes the flag true once less than two seconds remain: 1500 ms
			// gives 1 (true), while 2500 ms gives 2 (false).
			controller.updateTorch(millisUntilFinished / 1000 <= 1);
			// The current mode is saved before switching to mode 3, and torchTask runs 50 ms
			// later.
			if (millisUntilFinished > 1000 && controller.torchEnabled) {
				try {
					controller.previousTorchMode = CameraController
							.getTorchMode();
					CameraController.setTorchMode(3);
				} catch (Exception e) {
					Log.e("Self-timer", "Torch exception: " + Log.getStackTraceString(e));
				}
				controller.torchHandler.postDelayed(controller.torchTask, 50);
			}
		}
	}
}
