/*
 * Base for the plugins that PluginManager drives: PluginManager calls onPluginAttached with each
 * new frame id, onPluginStarted when the camera starts and onPluginDetached when it stops.
 */
package com.mobile.msb.camera;

import android.preference.PreferenceManager;

/**
 * A camera plugin: it is attached to each frame the camera takes and started with the camera.
 */
public abstract class BasePlugin {
	protected final int preferencesId;

	/**
	 * Only preferencesId is kept; the other arguments are accepted but not stored.
	 */
	protected BasePlugin(String id, int preferencesId, int quickControlIconId, int quickControlTitleId,
			String quickControlTitle) {
		this.preferencesId = preferencesId;
	}

	public abstract void onPluginAttached(long frameId);

	public abstract void onPluginDetached();

	public abstract void onPluginStarted();

	/**
	 * Gives the plugin's preferences their default values where none is stored yet.
	 */
	public void refresh() {
		// With readAgain false, the defaults are written only the first time, so values the user
		// has set are kept. getMainContext must already return the camera screen.
		PreferenceManager.setDefaultValues(CameraApplication.getMainContext(), preferencesId, false);
	}
}
