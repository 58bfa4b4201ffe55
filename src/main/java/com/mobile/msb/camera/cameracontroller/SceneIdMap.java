/*
 * Maps scene ids 1, 2, 4, 5, 6, 7 and 8 onto the matching CameraController.sceneForId fields; id 3
 * has no entry, so get(3) returns null.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class SceneIdMap extends HashMap
{
    SceneIdMap(){
        put(1, CameraController.sceneForId1);
        put(6, CameraController.sceneForId6);
        put(7, CameraController.sceneForId7);
        put(2, CameraController.sceneForId2);
        put(8, CameraController.sceneForId8);
        put(5, CameraController.sceneForId5);
        put(4, CameraController.sceneForId4);
    }
}
