/*
 * Maps metering ids 0 to 5 onto CameraController.meteringForId0 to meteringForId5, with the fields
 * read once at construction.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class MeteringIdMap extends HashMap
{
    MeteringIdMap(){
        put(0, CameraController.meteringForId0);
        put(2, CameraController.meteringForId2);
        put(1, CameraController.meteringForId1);
        put(4, CameraController.meteringForId4);
        put(3, CameraController.meteringForId3);
        put(5, CameraController.meteringForId5);
    }
}
