/*
 * Passes each continuous-autofocus start or stop from the camera to
 * CameraController.setFocusMoving, with the moving flag unchanged.
 */
package com.mobile.msb.camera.cameracontroller;

import android.hardware.Camera;

final class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback
{
    @Override
    public void onAutoFocusMoving(boolean moving, Camera camera)
    {
            CameraController.setFocusMoving(moving);
    }
}
