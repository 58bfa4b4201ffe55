/*
 * Inverse of SceneIdMap, from each sceneForId field back to its id; a value that is not among
 * those seven fields gives null.
 */
package com.mobile.msb.camera.cameracontroller;

import java.util.HashMap;

final class SceneIdReverseMap extends HashMap
{
    SceneIdReverseMap(){
        put(CameraController.sceneForId1, 1);
        put(CameraController.sceneForId6, 6);
        put(CameraController.sceneForId7, 7);
        put(CameraController.sceneForId2, 2);
        put(CameraController.sceneForId8, 8);
        put(CameraController.sceneForId5, 5);
        put(CameraController.sceneForId4, 4);
    }
}
