/*
 * Owns the frame store, keyed by increasing ids. onPictureTaken stores the JPEG, marks its
 * processing result "false" and attaches every plugin. A plugin calls release when it is done,
 * which starts MSBSavingService, and the service removes the frame with takeFrame. Storing and
 * taking are synchronized so they do not interleave on the maps.
 */
package com.mobile.msb.camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each photo the camera takes to the plugins, keeps the strings they share, and passes a
 * frame that the plugins have released on to MSBSavingService.
 */
public class PluginManager {
	private final List<BasePlugin> plugins = new ArrayList<BasePlugin>();
	private final Map<Long, byte[]> frames = new HashMap<Long, byte[]>();
	private final Map<String, String> strings = new HashMap<String, String>();
	/**
	 * Starts at 0, so the first frame id is 1; ids are never reused while this manager lives.
	 */
	private long lastFrameId;

	void addPlugin(BasePlugin plugin) {
		plugins.add(plugin);
	}

	public void onCameraStarted() {
		for (BasePlugin plugin : plugins) {
			plugin.onPluginStarted();
		}
	}

	void onCameraStopped() {
		for (BasePlugin plugin : plugins) {
			plugin.onPluginDetached();
		}
	}

	public void sendMessage(int what, int arg) {
		// Posts to the screen's handler, so what and arg reach handleMessage on the main thread;
		// setup must have run first.
		CameraApplication.getMessageHandler().obtainMessage(what, arg, 0).sendToTarget();
	}

	public String getString(String key) {
		return strings.get(key);
	}

	/**
	 * Keeps the JPEG as a new frame and attaches every plugin to it.
	 */
	synchronized long onPictureTaken(byte[] jpeg) {
		long frameId = ++lastFrameId;
		frames.put(frameId, jpeg);
		// Example: frame 3 gets the key ResultFromProcessingPlugin3 with "false", readable through
		// getString until takeFrame removes it.
		strings.put("ResultFromProcessingPlugin" + frameId, Boolean.toString(false));
		for (BasePlugin plugin : plugins) {
			plugin.onPluginAttached(frameId);
		}
		return frameId;
	}

	synchronized byte[] takeFrame(long frameId) {
		strings.remove("ResultFromProcessingPlugin" + frameId);
		return frames.remove(frameId);
	}

	/**
	 * The plugins are done with the frame: it goes to MSBSavingService to be written.
	 */
	public void release(long frameId) {
		// The frame stays in the map until the service takes it.
		MSBSavingService.save(CameraApplication.getMainContext(), frameId);
	}
}
