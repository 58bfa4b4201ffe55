/*
 * Raw HashMap holding one entry, CameraController.flashOffMode to 0.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class FlashOffMap extends HashMap
{
    FlashOffMap(){
        put(CameraController.flashOffMode, 0);
    }
}
