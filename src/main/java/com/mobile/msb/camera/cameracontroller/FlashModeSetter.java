/*
 * Runnable that applies a flash mode later. It stores an index and a Camera.Parameters object, and
 * on run it looks up that index in CameraController.flashModes.
 */
package com.mobile.msb.camera.cameracontroller;

import android.hardware.Camera;

final class FlashModeSetter implements Runnable
{
    final int index;
    final Camera.Parameters cameraParameters;

    FlashModeSetter(int index, Camera.Parameters params) {
        this.index = index;
        this.cameraParameters = params;
    }

    @Override
    public void run()
    {
        // The index must name an entry in flashModes; it is read at run time, not at construction.
        String flashMode = CameraController.flashModes.get(index);

        // update parameters
        cameraParameters.setFlashMode(flashMode);
        // The stored parameters are edited in place and then handed to
        // CameraController.setParameters.
        CameraController.setParameters(cameraParameters);
    }
}
