/*
 * start arms a SelfTimerCountDown that ticks every second over the chosen delay, and schedules
 * ScreenOnReleaseTask for one second after the countdown ends. The countdown reports each tick
 * through updateTorch. The torch and blink tasks share this controller's flags and its saved torch
 * mode.
 */
package com.mobile.msb.camera;

import android.os.Handler;
import android.os.Looper;

/**
 * The self-timer: counts down before the photo, flashing the torch each second or blinking it in
 * the last one, and keeps the screen on meanwhile.
 */
class SelfTimerController {
	final Handler torchHandler = new Handler(Looper.getMainLooper());
	final Handler blinkHandler = new Handler(Looper.getMainLooper());
	final Runnable torchTask = new TorchOffTask(this);
	final Runnable blinkTask = new TorchBlinkTask(this);
	boolean torchEnabled;
	boolean blinkEnabled;
	int previousTorchMode;
	SelfTimerCountDown timer;
	private boolean blinking;

	void start(int seconds, boolean torch, boolean blink) {
		torchEnabled = torch;
		blinkEnabled = blink;
		blinking = false;
		AppContext.getInstance().setKeepScreenOn(true);
		// Example: 5 seconds gives a countdown of 5000 ms ticking every 1000 ms, with the release
		// task posted for 6000 ms.
		timer = new SelfTimerCountDown(this, seconds * 1000L, 1000);
		timer.start();
		torchHandler.postDelayed(new ScreenOnReleaseTask(this), seconds * 1000L + 1000);
	}

	/**
	 * In the last second the torch starts blinking, once.
	 */
	void updateTorch(boolean lastSecond) {
		// blinking lets the blink task start only once per countdown; start resets it.
		if (lastSecond && blinkEnabled && !blinking) {
			blinking = true;
			blinkHandler.post(blinkTask);
		}
	}
}
