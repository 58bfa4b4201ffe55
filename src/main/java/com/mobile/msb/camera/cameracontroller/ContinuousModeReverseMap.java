/*
 * Builds a raw HashMap whose single entry maps CameraController.continuousMode back to key 0.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

/**
 * Inverse of ContinuousModeMap; keep both single entries in step.
 */
final class ContinuousModeReverseMap extends HashMap
{
    ContinuousModeReverseMap(){
        put(CameraController.continuousMode, 0);
    }
}
