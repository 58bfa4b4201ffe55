/*
 * Keeps the one android.hardware.Camera and its state in static fields. setupCamera opens and
 * configures the camera the first time, attaches the surface and can start the preview.
 * takePicture stores the listener and focuses; finishFocus then takes the JPEG, whether it is
 * reached from the autofocus callback, from the end of a continuous-focus move, or from
 * FocusTimer. The surfaceAttached, previewing, focusing and focusMoving flags keep these calls in
 * order, and release clears them all together with the camera.
 */
package com.mobile.msb.camera.cameracontroller;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Drives the device camera (android.hardware.Camera): opening, preview, focus, flash and the
 * photo. Its mode constants are Camera.Parameters values.
 */
public class CameraController {

	public interface PictureListener {
		void onPictureTaken(byte[] jpeg);
	}

	/**
	 * Null whenever the camera is released; most methods return early on null.
	 */
	public static Camera camera;
	public static boolean frontFacing;
	/**
	 * The flash mode strings the camera offers, in its own order; an index into this list chooses
	 * a mode.
	 */
	public static List<String> flashModes = new ArrayList<String>();

	public static final String autoMode = Camera.Parameters.FOCUS_MODE_AUTO;
	public static final String continuousMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
	public static final String flashOffMode = Camera.Parameters.FLASH_MODE_OFF;
	public static final String codeForId1 = Camera.Parameters.FLASH_MODE_AUTO;
	public static final String codeForId2 = Camera.Parameters.FLASH_MODE_ON;
	public static final String codeForId3 = Camera.Parameters.FLASH_MODE_TORCH;
	public static final String codeForId4 = Camera.Parameters.FLASH_MODE_RED_EYE;
	public static final String meteringForId0 = "auto";
	public static final String meteringForId1 = "matrix";
	public static final String meteringForId2 = "center-weighted";
	public static final String meteringForId3 = "spot";
	public static final String meteringForId4 = "frame-average";
	public static final String meteringForId5 = "manual";
	public static final String sceneForId1 = Camera.Parameters.SCENE_MODE_AUTO;
	public static final String sceneForId2 = Camera.Parameters.SCENE_MODE_ACTION;
	public static final String sceneForId4 = Camera.Parameters.SCENE_MODE_PORTRAIT;
	public static final String sceneForId5 = Camera.Parameters.SCENE_MODE_LANDSCAPE;
	public static final String sceneForId6 = Camera.Parameters.SCENE_MODE_NIGHT;
	public static final String sceneForId7 = Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT;
	public static final String sceneForId8 = Camera.Parameters.SCENE_MODE_THEATRE;
	public static final String zoomForId1 = "zoom";

	/**
	 * setTorchMode reads torchModes for id 0 and flashCodes for other ids; getTorchMode maps a
	 * mode string back through torchModeIds first, then flashCodeIds.
	 */
	private static final Map torchModes = new ZeroModeMap();
	private static final Map torchModeIds = new FlashOffMap();
	private static final Map flashCodes = new IdToCodeMap();
	private static final Map flashCodeIds = new IdToCodeReverseMap();
	/**
	 * Milliseconds that FocusTimer waits before ending a focus that never reports.
	 */
	private static final long FOCUS_TIMEOUT = 3000;

	private static CameraController instance;
	private static boolean surfaceAttached;
	private static boolean previewing;
	private static boolean focusing;
	private static boolean focusMoving;
	private static FocusTimer focusTimer;
	/**
	 * The listener of a photo waiting for focus, or null when no photo is waiting.
	 */
	private static PictureListener pendingCapture;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Created on the first call.
	 */
	public static CameraController getInstance() {
		if (instance == null) {
			instance = new CameraController();
		}
		return instance;
	}

	public static boolean isCameraReleased() {
		return camera == null;
	}

	/**
	 * True once the camera is open and shows on a surface.
	 */
	public static boolean isCameraCreated() {
		return camera != null && surfaceAttached;
	}

	public static void openCamera() {
		// Camera.open opens the first back-facing camera and returns null when there is none; that
		// null becomes a RuntimeException.
		camera = Camera.open();
		if (camera == null) {
			throw new RuntimeException("No camera");
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		// frontFacing, which isMirrored reports, is read from camera id 0.
		Camera.getCameraInfo(0, info);
		frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * Reads the flash modes the camera offers and picks a focus mode it supports.
	 */
	public static void configureCamera() {
		Camera.Parameters params = camera.getParameters();
		// A new list each time, so no modes from an earlier camera remain; it stays empty when the
		// camera reports no flash modes.
		flashModes = new ArrayList<String>();
		if (params.getSupportedFlashModes() != null) {
			flashModes.addAll(params.getSupportedFlashModes());
		}
		List<String> focusModes = params.getSupportedFocusModes();
		// Continuous picture focus is preferred, with a move callback so focus() can wait on
		// moves; otherwise auto focus; otherwise the camera's mode is left unchanged.
		if (focusModes != null && focusModes.contains(continuousMode)) {
			params.setFocusMode(continuousMode);
			camera.setAutoFocusMoveCallback(new AutoFocusMoveListener());
		} else if (focusModes != null && focusModes.contains(autoMode)) {
			params.setFocusMode(autoMode);
		}
		setParameters(params);
	}

	/**
	 * Opens the camera where needed and shows it on the surface; startNow starts the preview too.
	 */
	public static void setupCamera(SurfaceHolder holder, boolean startNow) {
		// The camera is opened and configured only when none is held, so a later call just
		// re-attaches the surface.
		if (isCameraReleased()) {
			openCamera();
			configureCamera();
		}
		try {
			camera.setPreviewDisplay(holder);
			surfaceAttached = true;
		} catch (IOException e) {
			Log.e("CameraController", "setPreviewDisplay: " + e.getMessage());
			return;
		}
		if (startNow) {
			startPreview(holder, false);
		}
	}

	/**
	 * Starts the preview on the surface unless it runs already; resetFocus drops a focus still
	 * under way.
	 */
	public static void startPreview(SurfaceHolder holder, boolean resetFocus) {
		if (camera == null) {
			return;
		}
		// An unattached surface is attached first, without starting the preview; setupPreview
		// below starts it once.
		if (!surfaceAttached) {
			setupCamera(holder, false);
		}
		setupPreview();
		if (resetFocus) {
			focusing = false;
		}
	}

	/**
	 * Starts the preview again after a photo (see PreviewCheckRunnable), on the surface it was set
	 * up on.
	 */
	public static void setupPreview() {
		// previewing keeps the preview from starting twice; finishFocus clears it because taking a
		// picture stops the preview.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public static void setParameters(Camera.Parameters params) {
		if (camera != null) {
			camera.setParameters(params);
		}
	}

	public static boolean isMirrored() {
		return frontFacing;
	}

	public static void setFocusMoving(boolean moving) {
		// When a move ends during a focus, that focus finishes here instead of waiting for the
		// timer.
		focusMoving = moving;
		if (!moving && focusing) {
			finishFocus();
		}
	}

	/**
	 * Focuses, then takes the photo in finishFocus. A focus that never reports ends after
	 * FOCUS_TIMEOUT.
	 */
	public static void takePicture(PictureListener listener) {
		// If a focus is already running, focus() returns and the photo follows that focus instead.
		pendingCapture = listener;
		focus();
	}

	/**
	 * Starts a focus unless one runs. While continuous focus is still moving the camera is not
	 * asked again: the focus ends when the move does. A focus that never reports ends after
	 * FOCUS_TIMEOUT.
	 */
	public static void focus() {
		if (camera == null || focusing) {
			return;
		}
		// Set before the timer and the callback, so a second tap meanwhile is ignored.
		focusing = true;
		focusTimer = new FocusTimer(FOCUS_TIMEOUT, FOCUS_TIMEOUT);
		focusTimer.start();
		// During a continuous-focus move autoFocus is not called; setFocusMoving(false) or the
		// timer ends the focus.
		if (!focusMoving) {
			camera.autoFocus(new AutoFocusListener());
		}
	}

	/**
	 * Ends the focus, whether it worked or timed out; a photo waiting for it is taken now.
	 */
	public static void finishFocus() {
		// The timer is cancelled first so it cannot call finishFocus a second time.
		if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
		}
		focusing = false;
		// The listener is cleared before the shot, so a repeated finish takes no second photo.
		PictureListener listener = pendingCapture;
		pendingCapture = null;
		if (listener != null && camera != null) {
			// The camera stops its preview to take the picture; PreviewCheckRunnable, posted from
			// the JPEG callback, restarts it.
			previewing = false;
			camera.takePicture(null, null, new JpegCallback(listener));
		}
	}

	/**
	 * 0 turns the flash off, 1 to 4 choose auto, on, torch and red-eye.
	 */
	public static void setTorchMode(int mode) {
		if (camera == null) {
			return;
		}
		// Example: mode 2 looks up flashCodes for 2 and, if the camera lists that string, sets it
		// by its index; a mode the camera does not list is ignored.
		Object flashMode = mode == 0 ? torchModes.get(0) : flashCodes.get(mode);
		int index = flashModes.indexOf(flashMode);
		if (index >= 0) {
			setFlashMode(index);
		}
	}

	/**
	 * Sets the flash mode at index of flashModes.
	 */
	public static void setFlashMode(int index) {
		if (camera != null) {
			// Runs at once on the calling thread through run, not on a new thread.
			new FlashModeSetter(index, camera.getParameters()).run();
		}
	}

	public static int getTorchMode() {
		if (camera == null) {
			return 0;
		}
		String flashMode = camera.getParameters().getFlashMode();
		// The off ids are checked before the flash codes; an unknown mode string gives 0.
		Object id = torchModeIds.containsKey(flashMode) ? torchModeIds.get(flashMode) : flashCodeIds.get(flashMode);
		return id == null ? 0 : (Integer) id;
	}

	/**
	 * Resets every flag, so the next setupCamera opens and attaches from scratch and no waiting
	 * photo fires on a new camera.
	 */
	public static void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
		}
		surfaceAttached = false;
		previewing = false;
		focusing = false;
		focusMoving = false;
		pendingCapture = null;
	}

	private static final class JpegCallback implements Camera.PictureCallback {
		private final PictureListener listener;

		JpegCallback(PictureListener listener) {
			this.listener = listener;
		}

		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			// The listener gets the JPEG first; then a check is posted to the main looper to
			// restart the preview.
			listener.onPictureTaken(data);
			handler.post(new PreviewCheckRunnable());
		}
	}
}
