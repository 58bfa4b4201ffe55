/*
 * Sits between CameraApplication and the concrete camera screen and holds the flags that the
 * screen and its timers read: surface existence, deferred setup, the paused state and the chosen
 * picture size index. The concrete screen sets mainScreenObj in its onCreate, so getInstance
 * returns null before then.
 */
package com.mobile.msb.camera;

import android.view.WindowManager;

/**
 * The camera screen's state between its base and the concrete screen.
 */
public abstract class AppContext extends CameraApplication {
	public static AppContext mainScreenObj;

	public boolean surfaceCreated;
	public boolean cameraSetupDeferred;
	public boolean screenPaused;
	public int imageSizeIndex;

	public static AppContext getInstance() {
		return mainScreenObj;
	}

	/**
	 * The self-timer turns the flag on, and the stage handling in MSBMainScreen turns it off
	 * again.
	 */
	public void setKeepScreenOn(boolean keepOn) {
		if (keepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Called by MainScreenTimer once its delay is over.
	 */
	public abstract void onTimerFinished();

	/**
	 * Called by SurfaceSetupTimer before the camera is set up on the surface.
	 */
	public abstract void prepareSurface();
}
