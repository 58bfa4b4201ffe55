/*
 * One-entry inverse of ZoomIdMap, from CameraController.zoomForId1 back to 1.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class ZoomIdReverseMap extends HashMap
{
    ZoomIdReverseMap(){
        put(CameraController.zoomForId1, 1);
    }
}
