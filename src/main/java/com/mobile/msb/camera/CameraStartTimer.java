/*
 * After the countdown ends, opens and configures the camera if it is released, then tells the
 * plugin manager and marks it started; a failed open is logged, reported by a toast, and skips
 * every later step.
 */
package com.mobile.msb.camera;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.mobile.msb.camera.cameracontroller.CameraController;

class CameraStartTimer
        extends CountDownTimer
{

    final CameraApplication activity;

    CameraStartTimer(CameraApplication owner, long millisInFuture,
            long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        activity = owner;
    }

    public void onFinish()
    {
        // If the camera is already open, nothing happens, so a finishing timer never reopens it.
        if (CameraController.isCameraReleased())
        {
            try {// Try to start camera
                CameraController.openCamera();
            }
            catch (RuntimeException e)
            {
                Log.e("Exception while starting the camera",
                        e.getLocalizedMessage());
                Toast.makeText(CameraApplication.instance, "Unable to start camera",
                        Toast.LENGTH_LONG).show();
                return;
            }

            CameraController.configureCamera();
            CameraApplication.getPluginManager().onCameraStarted();
            CameraApplication.cameraStarted = true;
            // The started message goes out only when notifyPluginsOnStart is set, and only after
            // cameraStarted is already true.
            if (CameraApplication.notifyPluginsOnStart)
            {
                CameraApplication.getPluginManager().sendMessage(MSBMainScreen.MSG_CAMERA_STARTED, 0);
            }
        }
    }

    public void onTick(long millisUntilFinished)
    {
    }
}
