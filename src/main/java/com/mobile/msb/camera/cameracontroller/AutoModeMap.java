/*
 * Raw HashMap holding one entry, from 0 to CameraController.autoMode.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class AutoModeMap extends HashMap
{
    AutoModeMap(){
        put(0, CameraController.autoMode);
    }
}
