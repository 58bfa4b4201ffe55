/*
 * MSBMainScreen.setStage looks up each stage's ordinal in ModeSwitchMap, so the order of the
 * constants matters.
 */
package com.mobile.msb.camera;

/**
 * The stages a photo goes through on the camera screen, in order.
 */
public enum CameraStage {
	ViewFinder, Capture, Processing, Export
}
