/*
 * Runs the camera screen. onCreate registers the screen as the shared instance, sets up the
 * main-looper handler and the export plugin, and wires touch-to-focus, the shutter and the flash
 * button. Surface size changes chain SurfaceSetupTimer, prepareSurface and PreviewStartTimer to
 * attach and start the preview. A shutter press moves the stage through Capture, Processing and
 * Export while CameraController returns the JPEG and PluginManager hands it to the plugins;
 * MSBSavingService then posts MSG_SAVED, and on success the screen ends after MainScreenTimer.
 * onPause releases the camera and detaches the plugins.
 */
package com.mobile.msb.camera;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.mobile.msb.camera.cameracontroller.CameraController;
import com.mobile.msb.plugins.export.standard.StandardExportPlugin;

import java.util.List;

/**
 * The camera screen that PickImageFragment starts with ACTION_IMAGE_CAPTURE: it previews the
 * camera, takes the photo on the shutter and ends with RESULT_OK once the photo is written to
 * EXTRA_OUTPUT, or with RESULT_CANCELED on Back.
 */
public class MSBMainScreen extends AppContext implements SurfaceHolder.Callback, Handler.Callback,
		CameraController.PictureListener {
	/**
	 * Codes handled by handleMessage on the main looper; for MSG_SAVED, arg1 is 1 when the photo
	 * was written.
	 */
	static final int MSG_TAKE_PICTURE = 12;
	static final int MSG_SAVED = 13;
	static final int MSG_CAMERA_STARTED = 163;
	/**
	 * Keys shared with the preferences on Fragment; the self-timer value is a string number of
	 * seconds.
	 */
	static final String PREF_SELF_TIMER = "selfTimerPrefCommon";
	static final String PREF_SELF_TIMER_TORCH = "selfTimerTorchPref";
	static final String PREF_SELF_TIMER_BLINK = "selfTimerBlinkPref";

	/**
	 * Owned here and published through setup; other classes reach it through
	 * CameraApplication.getPluginManager.
	 */
	private final PluginManager pluginManager = new PluginManager();
	private final SelfTimerController selfTimer = new SelfTimerController();
	private SurfaceHolder surfaceHolder;
	private View shutterButton;
	/**
	 * Gates the shutter: a photo is started only while the stage is ViewFinder.
	 */
	private CameraStage stage = CameraStage.ViewFinder;
	/**
	 * Position in CameraController.flashModes, which nextFlashMode advances.
	 */
	private int flashIndex;

	public static MSBMainScreen getInstance() {
		return (MSBMainScreen) mainScreenObj;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setup, the plugin and the settings can ask for the instance.
		mainScreenObj = this;
		// The handler runs on the main looper with this screen as its callback, so MSG_SAVED from
		// the saving service is handled on the UI thread.
		setup(this, pluginManager, new Handler(Looper.getMainLooper(), this));
		pluginManager.addPlugin(new StandardExportPlugin());
		setContentView(R.layout.msb_camera_main_layout);
		SurfaceView surfaceView = findViewById(R.id.SurfaceView01);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Lifting a finger anywhere on the preview asks for a focus; returning true consumes the
		// whole gesture.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					CameraController.focus();
				}
				return true;
			}
		});
		shutterButton = findViewById(R.id.buttonShutter);
		shutterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShutter();
			}
		});
		findViewById(R.id.flashButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextFlashMode();
			}
		});
		// A missing preference means the first size, "0"; the string must parse as an int.
		imageSizeIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(Fragment.PREF_IMAGE_SIZE, "0"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenPaused = false;
		// A resumed screen always starts in the viewfinder; the camera itself is started later by
		// CameraStartTimer, not here.
		setStage(CameraStage.ViewFinder);
		new CameraStartTimer(this, 100, 100).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		screenPaused = true;
		canStartPreview = false;
		// Cancelling the countdown keeps the self-timer from taking a photo after the camera is
		// released below.
		if (selfTimer.timer != null) {
			selfTimer.timer.cancel();
			selfTimer.timer = null;
		}
		CameraController.release();
		cameraStarted = false;
		pluginManager.onCameraStopped();
	}

	/**
	 * Back leaves the settings first; on the camera itself it ends the screen without a photo.
	 */
	@Override
	public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
			return;
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, com.mobile.msb.R.id.action_settings, Menu.NONE, "Settings");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == com.mobile.msb.R.id.action_settings) {
			// Settings replace the content view and go on the back stack, so onBackPressed pops
			// them before it leaves the screen.
			getFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
					.addToBackStack(null).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each surface change schedules a new setup with the new width and height; surfaceCreated
		// alone only records the flag.
		new SurfaceSetupTimer(this, 100, 100, width, height, holder).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceCreated = false;
	}

	@Override
	public void prepareSurface() {
		// Allows the preview, then has PreviewStartTimer start it on this screen's holder.
		canStartPreview = true;
		new PreviewStartTimer(this, 100, 100, surfaceHolder).start();
	}

	public boolean isSurfaceCreated() {
		return surfaceCreated;
	}

	Uri getOutputUri() {
		// The target from the ACTION_IMAGE_CAPTURE intent; null when the caller gave none, which
		// MSBSavingService reports with a toast.
		return getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/**
	 * Chooses the camera's picture size at index, in the order the camera lists them.
	 */
	public void setCameraImageSizeIndex(int index, boolean restartPreview) {
		imageSizeIndex = index;
		// The index is kept even without a camera, so it is applied when the photo is taken.
		if (CameraController.camera == null) {
			return;
		}
		Camera.Parameters params = CameraController.camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		// An out-of-range index leaves the picture size unchanged. Example: with 3 sizes, index 3
		// is ignored.
		if (sizes != null && index >= 0 && index < sizes.size()) {
			params.setPictureSize(sizes.get(index).width, sizes.get(index).height);
			CameraController.setParameters(params);
		}
		if (restartPreview) {
			CameraController.setupPreview();
		}
	}

	/**
	 * Steps to the next flash mode the camera offers.
	 */
	void nextFlashMode() {
		// flashModes is empty when the camera offers no flash modes.
		if (CameraController.camera == null || CameraController.flashModes.isEmpty()) {
			return;
		}
		// Wraps around. Example: with three modes, index 2 steps to 0; the first press after
		// creation goes from 0 to 1.
		flashIndex = (flashIndex + 1) % CameraController.flashModes.size();
		CameraController.setFlashMode(flashIndex);
	}

	/**
	 * The shutter takes the photo at once, or after the self-timer's delay; storage access is asked
	 * for first.
	 */
	void onShutter() {
		// Ignored unless the viewfinder shows and the camera has started, so taps during Capture,
		// Processing or Export do nothing. Without storage access it also returns;
		// onRequestPermissionsResult calls onShutter again once access is granted.
		if (stage != CameraStage.ViewFinder || !cameraStarted || !PermissionActivity.hasStoragePermission(this)) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The delay is a string of seconds; "0", or no value stored, takes the photo at once.
		int delay = Integer.parseInt(prefs.getString(PREF_SELF_TIMER, "0"));
		if (delay > 0) {
			selfTimer.start(delay, prefs.getBoolean(PREF_SELF_TIMER_TORCH, false),
					prefs.getBoolean(PREF_SELF_TIMER_BLINK, false));
		} else {
			takePhoto();
		}
	}

	private void takePhoto() {
		setStage(CameraStage.Capture);
		// The stored size is applied just before the shot, without restarting the preview.
		setCameraImageSizeIndex(imageSizeIndex, false);
		CameraController.takePicture(this);
	}

	@Override
	public void onPictureTaken(byte[] jpeg) {
		setStage(CameraStage.Processing);
		pluginManager.onPictureTaken(jpeg);
		setStage(CameraStage.Export);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for the codes it handles so the Handler stops there; any other code returns
		// false.
		switch (msg.what) {
		case MSG_TAKE_PICTURE:
			takePhoto();
			return true;
		case MSG_CAMERA_STARTED:
			setStage(CameraStage.ViewFinder);
			return true;
		case MSG_SAVED:
			// On success the screen waits out MainScreenTimer and then finishes; on failure it
			// returns to the viewfinder for another try.
			if (msg.arg1 == 1) {
				new MainScreenTimer(this, 300, 300).start();
			} else {
				setStage(CameraStage.ViewFinder);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * The saved photo has been shown long enough: the screen ends with it.
	 */
	@Override
	public void onTimerFinished() {
		// No data intent is set: the caller finds the photo at the EXTRA_OUTPUT it passed in.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as after an interrupted request, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			onShutter();
		} else {
			// On denial, OK in this dialog leads to the app's settings, where access can be
			// granted.
			new AlertDialog.Builder(this).setMessage("You need to allow access to storage.")
					.setPositiveButton("OK", new AppSettingsClickListener(this))
					.setNegativeButton("Cancel", null).create().show();
		}
	}

	private void setStage(CameraStage newStage) {
		stage = newStage;
		// ModeSwitchMap turns the stage ordinal into a case number. Case 1 enables the shutter
		// only while the camera is started, 2 and 3 disable it, and 4 also lets the screen turn
		// off.
		switch (ModeSwitchMap.STAGE_SWITCH_MAP[newStage.ordinal()]) {
		case 1:
			shutterButton.setEnabled(cameraStarted);
			break;
		case 2:
		case 3:
			shutterButton.setEnabled(false);
			break;
		case 4:
			shutterButton.setEnabled(false);
			setKeepScreenOn(false);
			break;
		default:
			break;
		}
	}
}
