/*
 * Deferred surface setup. When the countdown ends, it asks AppContext to prepare the surface. It
 * then shows the main layout and sets up the camera on the stored holder, but only when the screen
 * is not paused, the surface exists and no camera has been created yet.
 */
package com.mobile.msb.camera;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.mobile.msb.camera.cameracontroller.CameraController;

class SurfaceSetupTimer extends CountDownTimer {
    final int surfaceWidth;
    final int surfaceHeight;
    final SurfaceHolder surfaceHolder;
    final AppContext mainScreen;

    SurfaceSetupTimer(AppContext appContext, long millisInFuture, long countDownInterval, int width, int height, SurfaceHolder surfaceHolder) {
        super(millisInFuture, countDownInterval);
        mainScreen = appContext;
        surfaceWidth = width;
        surfaceHeight = height;
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
	    mainScreen.prepareSurface();
	    // The pause state is read from the static mainScreenObj, while the surface flag comes from
	    // the instance passed in.
	    if (!AppContext.mainScreenObj.screenPaused && this.mainScreen.surfaceCreated && !CameraController.isCameraCreated()) {
            AppContext.mainScreenObj.findViewById(R.id.mainLayout2).setVisibility(View.VISIBLE);
		
		    Log.d("MainScreen", "surfaceChanged: CameraController.setupCamera(null). SurfaceSize = " + surfaceWidth + "x" + surfaceHeight);
		
            // The second argument is true unless setup was marked as deferred.
            CameraController.setupCamera(surfaceHolder, !mainScreen.cameraSetupDeferred);
	    }
    }
}
