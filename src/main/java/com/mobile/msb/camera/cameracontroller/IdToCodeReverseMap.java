/*
 * Inverse of IdToCodeMap, from codeForId1 to codeForId4 back to 1 to 4; if two codes are equal,
 * the later put wins.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class IdToCodeReverseMap extends HashMap
{
    IdToCodeReverseMap(){
        put(CameraController.codeForId1, 1);
        put(CameraController.codeForId2, 2);
        put(CameraController.codeForId3, 3);
        put(CameraController.codeForId4, 4);
    }
}
