package com.mobile.msb.camera.cameracontroller;

/**
 * The camera settings an overlay applies (see CameraOverlay.applySettings).
 */
public interface CameraSettings {
}
