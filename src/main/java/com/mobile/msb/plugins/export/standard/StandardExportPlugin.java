/*
 * Export plugin that, when attached, stores its id, loads preferences, reads a flag from the
 * plugin manager under a key built from that id, and then releases the id. Starting the plugin
 * reloads preferences, marks it ready and calls refresh.
 */
package com.mobile.msb.plugins.export.standard;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mobile.msb.camera.BasePlugin;
import com.mobile.msb.camera.CameraApplication;
import com.mobile.msb.camera.R;

/**
 * Plugin implementation for exporting results.
 *
 */
public class StandardExportPlugin extends BasePlugin {
    boolean pendingSave = false;
    boolean resultFromProcessing = false;
    boolean ready = true;

    private long pluginId = 0;

    public StandardExportPlugin() {
        super("com.mobile.msb.plugins.export", R.xml.preferences_export_export, 0, 0, null);
    }

    @Override
    public void onPluginAttached(long id) {
        // The id is stored first because both the key built below and the release call depend on
        // it.
        pluginId = id;
        loadPreferences();
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
        // null value leaves the flag false.
        resultFromProcessing = Boolean.parseBoolean(CameraApplication.getPluginManager()
                .getString("ResultFromProcessingPlugin" + pluginId));
        CameraApplication.getPluginManager().release(pluginId);
    }

    @Override
    public void onPluginDetached() {
    }

    @Override
    public void onPluginStarted() {
        loadPreferences();
        ready = true;
        refresh();
    }

    private void loadPreferences() {
        // Reads the application's default shared preferences through the main context.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getMainContext());

    }

}
