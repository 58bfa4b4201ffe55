/*
 * Covers the camera screen's extra features: the self-timer, flash modes, tap-to-focus with its
 * time-out, the settings screen and the refused-storage dialogs. Each test opens the camera screen
 * on a Device stub whose lens returns a generated JPEG, acts through MSBHost by view or button
 * name, and advances time with device.idle to reach delayed steps. Camera state is read from
 * CameraController's static camera and torch mode, so the tests observe what the screen did to the
 * shared controller.
 */
package com.mobile.msb.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.mobile.msb.Flow;
import com.mobile.msb.Pages;
import com.mobile.msb.camera.cameracontroller.CameraController;
import com.mobile.msb.stubs.Device;
import com.mobile.msb.stubs.MSBHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraExtrasTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Device device;

	/**
	 * Stores the device in the field, because MSBHost.perform and the timing calls later need the
	 * same instance.
	 */
	private MSBMainScreen cameraScreen(Device prepared) throws Exception {
		device = prepared;
		Flow.cameraScreen(device, new File(tmp.getRoot(), "photo.jpg"));
		return (MSBMainScreen) device.top();
	}

	private Device device() throws Exception {
		return new Device(Pages.jpeg(tmp.getRoot(), "lens.jpg", 120, 160), null);
	}

	/**
	 * Reads the keep-screen-on flag straight from the window attributes, which is where the screen
	 * sets it.
	 */
	private static boolean screenKeptOn(MSBMainScreen screen) {
		return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void theSelfTimerFlashesTheTorchKeepsTheScreenOnAndThenTakesThePhoto() throws Exception {
		// The timer and its torch flashing are preferences, so they must be committed before the
		// screen is built for it to read them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(MSBMainScreen.PREF_SELF_TIMER, "3").putBoolean(MSBMainScreen.PREF_SELF_TIMER_TORCH, true).commit();
		MSBMainScreen screen = cameraScreen(device());
		MSBHost.perform(device, "buttonShutter");
		assertTrue(screenKeptOn(screen));
		// Right after the shutter the torch mode reads 3, and 60 ms later it reads 0, which shows
		// the torch being switched off again while the timer runs.
		assertEquals(3, CameraController.getTorchMode());
		device.idle(60);
		assertEquals(0, CameraController.getTorchMode());
		assertTrue(device.top() == screen);

		// 4000 ms covers the three-second timer and the further 1000 ms lets the photo be written
		// and the screen end, which also clears the keep-screen-on flag.
		device.idle(4000);
		device.idle(1000);
		assertNull(device.top());
		assertTrue(!screenKeptOn(screen));
		assertEquals(android.app.Activity.RESULT_OK, device.lastResultCode);
	}

	@Test
	public void theFlashButtonStepsThroughTheCamerasFlashModes() throws Exception {
		cameraScreen(device());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraController.camera.getParameters().getFlashMode());
		MSBHost.perform(device, "flashButton");
		// One press moves from off to auto and sets torch mode 1; four more presses return to off,
		// so the button cycles through five states.
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, CameraController.camera.getParameters().getFlashMode());
		assertEquals(1, CameraController.getTorchMode());
		for (int i = 0; i < 4; i++) {
			MSBHost.perform(device, "flashButton");
		}
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraController.camera.getParameters().getFlashMode());
		// Setting torch mode 3 directly must switch the camera parameters to torch flash.
		CameraController.setTorchMode(3);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraController.camera.getParameters().getFlashMode());
	}

	@Test
	public void aTapOnThePreviewFocusesAndAFocusThatNeverEndsTimesOut() throws Exception {
		MSBMainScreen screen = cameraScreen(device());
		// The tap goes straight to the preview surface, and a touch lift is enough to request
		// autofocus.
		MSBHost.find(screen, "SurfaceView01").dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
				android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(shadowOf(CameraController.camera).hasRequestedAutoFocus());
		device.settle();

		// While continuous focus still moves, the photo waits for the move, or for the time-out.
		CameraController.setFocusMoving(true);
		MSBHost.perform(device, "buttonShutter");
		// Worked timing: the screen is still up at 2900 ms and gone after 3100 ms plus 1000 ms for
		// writing, so the focus time-out falls between 2900 and 3100 ms after the shutter press.
		device.idle(2900);
		assertTrue(device.top() == screen);
		device.idle(200);
		device.idle(1000);
		assertNull(device.top());
	}

	@Test
	public void settingsShowTheImageSizeAndTheExportPreferences() throws Exception {
		MSBMainScreen screen = cameraScreen(device());
		shadowOf(screen).clickMenuItem(com.mobile.msb.R.id.action_settings);
		device.settle();
		Fragment settings = (Fragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
		ListPreference size = (ListPreference) settings.findPreference(Fragment.PREF_IMAGE_SIZE);
		// Entry index 1 of the size list reads 640 x 480, and choosing value "1" must set the
		// camera's picture width to 640 right away.
		assertEquals("640 x 480", size.getEntries()[1]);
		size.getOnPreferenceChangeListener().onPreferenceChange(size, "1");
		assertEquals(640, CameraController.camera.getParameters().getPictureSize().width);

		ListPreference timer = (ListPreference) settings.findPreference(MSBMainScreen.PREF_SELF_TIMER);
		timer.getOnPreferenceChangeListener().onPreferenceChange(timer, "10");
		assertEquals("10 seconds", timer.getSummary());
		android.preference.Preference keepOn = settings.findPreference(Fragment.PREF_KEEP_SCREEN_ON);
		// The listener is called directly with true, as a user toggle would, and must set the
		// window flag at once.
		keepOn.getOnPreferenceChangeListener().onPreferenceChange(keepOn, true);
		assertTrue(screenKeptOn(screen));
	}

	@Test
	public void refusedStorageLeadsToTheAppSettingsFromBothDialogs() throws Exception {
		Device refusing = device();
		refusing.refused.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MSBMainScreen screen = cameraScreen(refusing);
		// With storage refused, the shutter shows the storage message instead of taking a photo;
		// OK opens this app's details settings and the camera screen stays on top.
		MSBHost.perform(device, "buttonShutter");
		assertEquals("You need to allow access to storage.",
				String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		MSBHost.perform(device, "OK");
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, device.opened.get(0).getAction());
		assertTrue(device.top() == screen);

		PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		// The permission screen reacts to a denied result for request code 1 by showing its own
		// dialog, and the positive button must also lead to the app's details settings.
		permissions.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(permissions).getNextStartedActivity().getAction());
	}
}
