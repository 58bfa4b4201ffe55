/*
 * Maps ids 1 to 4 onto CameraController.codeForId1 through codeForId4, reading those fields once,
 * when the map is built.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class IdToCodeMap extends HashMap
{
    IdToCodeMap(){
        put(1, CameraController.codeForId1);
        put(2, CameraController.codeForId2);
        put(3, CameraController.codeForId3);
        put(4, CameraController.codeForId4);
    }
}
