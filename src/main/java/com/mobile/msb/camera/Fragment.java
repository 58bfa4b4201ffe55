/*
 * The settings screen opened from the camera's menu. It loads the export preferences from XML,
 * adds an image-size list built from the open camera's supported picture sizes, and attaches
 * listeners to the self-timer, torch, blink and keep-screen-on preferences. Those listeners call
 * back into handlePreferenceChange to update a preference's summary, and into
 * applyBooleanPreference to change the camera window.
 */
package com.mobile.msb.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.mobile.msb.camera.cameracontroller.CameraController;

import java.util.List;

/**
 * The camera's settings: the image size the camera offers and the export plugin's preferences.
 */
public class Fragment extends PreferenceFragment {
	/**
	 * The stored value is the string form of an index into the camera's size list; MSBMainScreen
	 * parses it, with "0" as the default.
	 */
	static final String PREF_IMAGE_SIZE = "imageSizePrefCommon";
	static final String PREF_KEEP_SCREEN_ON = "keepScreenOnPref";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_export_export);
		ListPreference imageSize = new ListPreference(getActivity());
		imageSize.setKey(PREF_IMAGE_SIZE);
		imageSize.setTitle("Image size");
		// With no open camera the list is empty: count is 0 and the preference has no entries.
		List<Camera.Size> sizes = CameraController.camera == null ? null
				: CameraController.camera.getParameters().getSupportedPictureSizes();
		int count = sizes == null ? 0 : sizes.size();
		CharSequence[] entries = new CharSequence[count];
		CharSequence[] values = new CharSequence[count];
		for (int i = 0; i < count; i++) {
			entries[i] = sizes.get(i).width + " x " + sizes.get(i).height;
			// Values are list positions, not sizes. Example: if the second size is 1920 x 1080, it
			// shows as "1920 x 1080" and is stored as "1".
			values[i] = Integer.toString(i);
		}
		imageSize.setEntries(entries);
		imageSize.setEntryValues(values);
		imageSize.setOnPreferenceChangeListener(new ImageSizePreferenceListener(MSBMainScreen.getInstance()));
		getPreferenceScreen().addPreference(imageSize);
		// These keys must exist in the XML loaded above; findPreference returns null otherwise,
		// and this call would fail.
		findPreference(MSBMainScreen.PREF_SELF_TIMER).setOnPreferenceChangeListener(new FragmentPreferenceForwarder(this));
		findPreference(MSBMainScreen.PREF_SELF_TIMER_TORCH).setOnPreferenceChangeListener(new FragmentPreferenceListener(this));
		findPreference(MSBMainScreen.PREF_SELF_TIMER_BLINK).setOnPreferenceChangeListener(new FragmentPreferenceListener(this));
		findPreference(PREF_KEEP_SCREEN_ON).setOnPreferenceChangeListener(new BooleanPreferenceListener(this));
	}

	/**
	 * Shows the chosen value as the preference's summary.
	 */
	void handlePreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof ListPreference) {
			ListPreference list = (ListPreference) preference;
			// findIndexOfValue gives -1 for an unknown value, which clears the summary instead of
			// indexing out of range.
			int index = list.findIndexOfValue(newValue.toString());
			preference.setSummary(index >= 0 ? list.getEntries()[index] : null);
		} else if (preference instanceof CheckBoxPreference) {
			// Only Boolean.TRUE counts as on; any other value, including null, shows Off.
			preference.setSummary(Boolean.TRUE.equals(newValue) ? "On" : "Off");
		}
	}

	/**
	 * Keeps the camera screen on, or lets it turn off.
	 */
	static void applyBooleanPreference(boolean keepScreenOn) {
		// The camera screen may no longer exist, so a null instance is skipped.
		if (AppContext.getInstance() != null) {
			AppContext.getInstance().setKeepScreenOn(keepScreenOn);
		}
	}
}
