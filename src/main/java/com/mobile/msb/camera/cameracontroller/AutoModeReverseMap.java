/*
 * Raw HashMap holding the inverse entry, CameraController.autoMode to 0.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class AutoModeReverseMap extends HashMap
{
    AutoModeReverseMap(){
        put(CameraController.autoMode, 0);
    }
}
