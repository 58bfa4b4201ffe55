/*
 * Inverse of MeteringIdMap, from each meteringForId field back to its id; if two fields are equal,
 * the last put in the order 0, 2, 1, 4, 3, 5 wins.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class MeteringIdReverseMap extends HashMap
{
    MeteringIdReverseMap(){
        put(CameraController.meteringForId0, 0);
        put(CameraController.meteringForId2, 2);
        put(CameraController.meteringForId1, 1);
        put(CameraController.meteringForId4, 4);
        put(CameraController.meteringForId3, 3);
        put(CameraController.meteringForId5, 5);
    }
}
