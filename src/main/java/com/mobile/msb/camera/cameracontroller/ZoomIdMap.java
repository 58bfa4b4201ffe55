/*
 * Raw HashMap holding one entry, id 1 to CameraController.zoomForId1.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class ZoomIdMap extends HashMap
{
    ZoomIdMap(){
        put(1, CameraController.zoomForId1);

    }
}
