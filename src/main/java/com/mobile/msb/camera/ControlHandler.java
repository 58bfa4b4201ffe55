package com.mobile.msb.camera;

/**
 * Receives the controls of a camera overlay (see CameraOverlay.setupView).
 */
public interface ControlHandler {
}
