package com.mobile.msb.camera;

/**
 * Maps the ordinals of the camera stages to the case indices used when
 * switching over them.
 */
class ModeSwitchMap {

	/**
	 * Sized by the enum; ordinals that are never assigned stay 0.
	 */
	static final int[] STAGE_SWITCH_MAP = new int[CameraStage.values().length];

	static {
		// Catching NoSuchFieldError leaves a missing constant unmapped instead of failing class
		// initialization.
		try {
			STAGE_SWITCH_MAP[CameraStage.ViewFinder.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			STAGE_SWITCH_MAP[CameraStage.Capture.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			STAGE_SWITCH_MAP[CameraStage.Processing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			STAGE_SWITCH_MAP[CameraStage.Export.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
