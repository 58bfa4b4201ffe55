package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

/**
 * Inverse of OtherModeMap; keep both single entries in step.
 */
final class OtherModeReverseMap extends HashMap
{
    OtherModeReverseMap(){
        put(CameraController.otherMode, 0);
    }
}
