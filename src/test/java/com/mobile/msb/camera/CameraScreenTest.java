/*
 * Tests the camera screen's main path: opening the camera, previewing, writing the photo to the
 * given output file, and reporting failure. The cameraScreen helper generates a 120 by 160 JPEG as
 * the lens image, so a photo can be checked byte for byte against it. The last test drives the
 * full plugin through Flow to see where back on the camera leads with and without pages.
 */
package com.mobile.msb.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.mobile.msb.Flow;
import com.mobile.msb.Pages;
import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.camera.cameracontroller.CameraController;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.fragment.ThumbnailFragment;
import com.mobile.msb.stubs.Device;
import com.mobile.msb.stubs.MSBHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept in a field so a test can compare the written photo against it.
	 */
	private File lens;

	private Device cameraScreen(File output) throws Exception {
		lens = Pages.jpeg(tmp.getRoot(), "lens.jpg", 120, 160);
		Device device = new Device(lens, null);
		Flow.cameraScreen(device, output);
		return device;
	}

	@Test
	public void theScreenOpensTheCameraAndPreviewsOnItsSurface() throws Exception {
		Device device = cameraScreen(new File(tmp.getRoot(), "photo.jpg"));
		assertTrue(CameraApplication.cameraStarted);
		assertTrue(shadowOf(CameraController.camera).isPreviewing());
		assertTrue(shadowOf(CameraController.camera).getPreviewDisplay() != null);
		assertEquals(View.VISIBLE, MSBHost.find(device.top(), "mainLayout2").getVisibility());
		assertTrue(MSBHost.find(device.top(), "buttonShutter").isEnabled());
	}

	@Test
	public void theShutterWritesTheLensPhotoToTheOutputAndEndsOk() throws Exception {
		File output = new File(tmp.getRoot(), "photo.jpg");
		Device device = cameraScreen(output);
		MSBHost.perform(device, "buttonShutter");
		// The shutter stays disabled while the capture is in progress, so a second press can't
		// start another one.
		assertFalse(MSBHost.find(device.top(), "buttonShutter").isEnabled());
		device.idle(1000);
		assertNull(device.top());
		assertEquals(Activity.RESULT_OK, device.lastResultCode);
		// The output must be byte-identical to the lens image, which shows the photo is written
		// unchanged, with no re-encoding.
		assertArrayEquals(Files.readAllBytes(lens.toPath()), Files.readAllBytes(output.toPath()));
	}

	@Test
	public void aPhotoThatCannotBeWrittenIsToldAndTheScreenStays() throws Exception {
		// The parent folders don't exist, so writing the photo fails; the screen reports it in a
		// toast and turns the shutter back on for another try.
		Device device = cameraScreen(new File(tmp.getRoot(), "missing/folder/photo.jpg"));
		MSBHost.perform(device, "buttonShutter");
		device.idle(1000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error ocurred:"));
		assertTrue(device.top() instanceof MSBMainScreen);
		assertTrue(MSBHost.find(device.top(), "buttonShutter").isEnabled());
	}

	@Test
	public void backCancelsAndThePluginReturnsToItsPagesOrStops() throws Exception {
		// Back on the camera with no pages ends the whole plugin cancelled.
		Flow flow = new Flow(tmp.getRoot()).start(Flow.intent(ScanConstants.OPEN_CAMERA, 99)).steps("back");
		assertNull(flow.top());
		assertEquals(Activity.RESULT_CANCELED, flow.device.lastResultCode);

		flow = new Flow(tmp.getRoot()).start(Flow.intent(ScanConstants.OPEN_CAMERA, 99))
				.steps("buttonShutter", "scanButton", "addButton", "back");
		assertTrue(flow.fragment() instanceof ThumbnailFragment);
		assertEquals(1, MSBPluginActivity.imageList.size());
	}
}
