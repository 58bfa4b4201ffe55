/*
 * Builds a raw HashMap whose single entry maps key 0 to CameraController.continuousMode.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

/**
 * Single entry from 0 to continuousMode; ContinuousModeReverseMap is its inverse.
 */
final class ContinuousModeMap extends HashMap
{
    ContinuousModeMap(){
        put(0, CameraController.continuousMode);
    }
}
