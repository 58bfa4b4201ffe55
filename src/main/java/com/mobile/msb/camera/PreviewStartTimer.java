/*
 * After the countdown, shows the main layout and starts the camera preview on the given surface
 * holder, unless preview is suppressed, the owner disallows it, or the camera has been released.
 */
package com.mobile.msb.camera;

import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.View;

import com.mobile.msb.camera.cameracontroller.CameraController;

class PreviewStartTimer
        extends CountDownTimer
{
    final CameraApplication owner;

    final SurfaceHolder surfaceHolder;

    PreviewStartTimer(CameraApplication activity, long millisInFuture,
            long countDownInterval, SurfaceHolder holder)
    {
        super(millisInFuture, countDownInterval);
        owner = activity;
        surfaceHolder = holder;
    }

    public void onFinish()
    {
        // Both flags are read when the timer finishes, not when it is created, so a change made
        // during the countdown still takes effect.
        if (!CameraApplication.instance.previewSuppressed && owner.canStartPreview)
        {
            // Only start the preview while the camera is still open
            if (!CameraController.isCameraReleased())
            {
                CameraApplication.instance.findViewById(R.id.mainLayout2).setVisibility(
                        View.VISIBLE);
                CameraController.startPreview(surfaceHolder, true);
            }
        }
    }

    public void onTick(long millisUntilFinished)
    {
    }
}
