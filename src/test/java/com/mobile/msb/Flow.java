/*
 * Sets up a fake device whose camera and gallery both return the same generated page. It resets
 * the session fields that earlier runs may have set, since ScanSession is a shared singleton. The
 * plugin or the camera screen is started with a launch intent. Named steps are then performed,
 * each followed by idle time. Screen queries go through the top activity or MSBHost.
 */
package com.mobile.msb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.stubs.Device;
import com.mobile.msb.stubs.MSBHost;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** A run from the plugin's start on a device whose camera and gallery see a 300 x 400 page. */
public class Flow {
	public final Device device;

	public Flow(File folder) throws IOException {
		File page = Pages.jpeg(folder, "page.jpg", 300, 400);
		device = new Device(page, page);
		// ScanSession is one instance for the whole run, so name, Uri and rotation are reset to
		// keep earlier cases from leaking in.
		ScanSession.getInstance().setDocumentName(null);
		ScanSession.getInstance().setOriginalUri(null);
		ScanSession.getInstance().setRotation(0);
	}

	public static Intent intent(int selectContent, int requestCode) {
		return new Intent(RuntimeEnvironment.getApplication(), MSBPluginActivity.class)
				.putExtra(ScanConstants.OPEN_INTENT_PREFERENCE, selectContent)
				.putExtra(ScanConstants.REQUEST_CODE, requestCode);
	}

	/** Starts the camera screen as PickImageFragment does, asked to write its photo to output. */
	public static void cameraScreen(Device device, File output) {
		device.launch(new Intent(RuntimeEnvironment.getApplication(), com.mobile.msb.camera.MSBMainScreen.class)
				.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(output)));
	}

	public Flow start(Intent intent) {
		device.launch(intent);
		return this;
	}

	public Flow steps(String... steps) {
		for (String step : steps) {
			MSBHost.perform(device, step);
			// Half a second of idle after each step lets posted work and transitions finish before
			// the next step.
			device.idle(500);
		}
		return this;
	}

	public Activity top() {
		return device.top();
	}

	@SuppressWarnings("unchecked")
	public <T extends Fragment> T fragment() {
		List<Fragment> fragments = top().getFragmentManager().getFragments();
		// Searches from the newest fragment and returns the first with a view; null if none has
		// one.
		for (int i = fragments.size() - 1; i >= 0; i--) {
			if (fragments.get(i).getView() != null) {
				return (T) fragments.get(i);
			}
		}
		return null;
	}

	public android.view.View view(String id) {
		return MSBHost.find(top(), id);
	}

	public String screen() {
		return MSBHost.describe(device);
	}
}
