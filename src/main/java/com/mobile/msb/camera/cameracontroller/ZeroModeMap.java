/*
 * Raw HashMap mapping 0 to CameraController.flashOffMode, the inverse of FlashOffMap.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class ZeroModeMap extends HashMap
{
    ZeroModeMap(){
        put(0, CameraController.flashOffMode);
    }
}
