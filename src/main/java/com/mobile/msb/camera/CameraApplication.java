/*
 * Holds, in static fields, the running camera screen, its PluginManager and its main-thread
 * Handler, so plugins, services and timers can reach them without a reference. setup must run
 * first, from the screen's onCreate; until then the getters return null.
 */
package com.mobile.msb.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * The base of the camera screen: the running screen, its plugin manager and its message handler.
 */
public abstract class CameraApplication extends Activity {
	public static CameraApplication instance;
	/**
	 * cameraStarted decides whether the shutter can be enabled and pressed on MSBMainScreen.
	 */
	public static boolean cameraStarted;
	public static boolean notifyPluginsOnStart = true;

	private static PluginManager pluginManager;
	private static Handler messageHandler;

	public boolean previewSuppressed;
	public boolean canStartPreview;

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static Context getMainContext() {
		return instance;
	}

	public static Handler getMessageHandler() {
		return messageHandler;
	}

	protected static void setup(CameraApplication screen, PluginManager manager, Handler handler) {
		instance = screen;
		pluginManager = manager;
		messageHandler = handler;
	}
}
