package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

/**
 * Single entry from 0 to otherMode; OtherModeReverseMap is its inverse.
 */
final class OtherModeMap extends HashMap
{
    OtherModeMap(){
        put(0, CameraController.otherMode);
    }
}
