/*
 * Sets up the camera preview only when the main screen's surface has been created and a camera is
 * open; otherwise it calls CameraController.finishFocus instead.
 */
package com.mobile.msb.camera.cameracontroller;

import com.mobile.msb.camera.MSBMainScreen;

final class PreviewCheckRunnable implements Runnable
{
    @Override
    public void run()
    {
        if(MSBMainScreen.getInstance().isSurfaceCreated() && CameraController.camera != null)
        {
            CameraController.setupPreview();
        }
        else
        {
            CameraController.finishFocus();
        }
    }

}
