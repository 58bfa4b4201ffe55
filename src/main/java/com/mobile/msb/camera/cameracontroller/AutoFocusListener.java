/*
 * Camera autofocus callback that calls CameraController.finishFocus whether or not focusing
 * succeeded.
 */
package com.mobile.msb.camera.cameracontroller;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback
{
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        CameraController.finishFocus();
    }
}
