/*
 * Stand-in for the device's part in a run under Robolectric: it starts each activity that the app
 * starts for a result and hands its result back to the caller, answers the gallery pick
 * (ACTION_GET_CONTENT) with the image file the run names, answers permission requests, runs the
 * services the app starts, and registers the media store and the camera that these machines lack.
 */
package com.mobile.msb.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps started activities as a stack, topmost last: start pauses and stops the one beneath, and
 * finishTop destroys the top and hands its result to the one beneath, or to lastResultCode and
 * lastResult once none is left. settle idles the main looper, then acts on at most one pending
 * event of the top activity per round, in a fixed order, until a round finds none.
 */
public class Device {
	/** What the gallery hands back when the app asks for an image. */
	public File galleryImage;
	/** Permissions the user refuses when asked. */
	public final Set<String> refused = new HashSet<String>();
	/** Intents started that no activity of the app answers, such as the settings screen. */
	public final List<Intent> opened = new ArrayList<Intent>();

	private final List<Entry> stack = new ArrayList<Entry>();
	private final Set<Intent> startedForResult = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
	private ShadowActivity.PermissionsRequest answered;

	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent startIntent;

		Entry(ActivityController<? extends Activity> controller, Intent startIntent) {
			this.controller = controller;
			this.startIntent = startIntent;
		}
	}

	public Device(File lensImage, File galleryImage) {
		this.galleryImage = galleryImage;
		ShadowLensCamera.lensImage = lensImage;
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Background work runs at once, on the calling thread, so that a run is repeatable.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Grants each permission the app declares, except those the user refuses. */
	private void grantPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		for (String permission : new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE }) {
			if (!refused.contains(permission)) {
				shadowOf(app).grantPermissions(permission);
			}
		}
	}

	public Activity launch(Intent intent) {
		grantPermissions();
		start(intent);
		idle(1000);
		return top();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).controller.pause().stop();
			}
			stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), intent));
			showSurfaces(top().getWindow().getDecorView());
			// The new screen runs a moment before the user acts: its timers and first frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The display hands each surface view its surface. */
	private static void showSurfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
			holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Lets time pass on the main thread. */
	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/**
	 * Runs what is due until nothing more happens: queued messages, activities started for a
	 * result, the gallery, permission answers, started services and finished activities.
	 */
	public void settle() {
		Application app = RuntimeEnvironment.getApplication();
		// Stops after 200 rounds even if events remain, so an app that keeps starting work is left
		// midway instead of looping forever.
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = top();
			if (top == null) {
				return;
			}
			ShadowActivity shadow = shadowOf(top);
			ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
			if (forResult != null) {
				Intent intent = forResult.intent;
				startedForResult.add(intent);
				if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
					shadow.receiveResult(intent, galleryImage == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
							galleryImage == null ? null : new Intent().setData(Uri.fromFile(galleryImage)));
				} else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
					start(intent);
				} else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
					opened.add(intent);
				}
				continue;
			}
			Intent started = shadow.getNextStartedActivity();
			if (started != null) {
				if (!startedForResult.remove(started) && started.getComponent() == null) {
					opened.add(started);
				}
				continue;
			}
			ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
			if (request != null && request != answered) {
				answered = request;
				int[] results = new int[request.requestedPermissions.length];
				for (int i = 0; i < results.length; i++) {
					results[i] = refused.contains(request.requestedPermissions[i]) ? PackageManager.PERMISSION_DENIED
							: PackageManager.PERMISSION_GRANTED;
					if (results[i] == PackageManager.PERMISSION_GRANTED) {
						shadowOf(app).grantPermissions(request.requestedPermissions[i]);
					}
				}
				top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
				continue;
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				runService(service);
				continue;
			}
			if (top.isFinishing()) {
				finishTop();
				continue;
			}
			return;
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Unlike a device, each service is created, given one start command and destroyed at
			// once, on this thread, so it never outlives the call.
			Robolectric.buildService(type, intent).create().startCommand(0, 1).destroy();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void finishTop() {
		Entry done = stack.remove(stack.size() - 1);
		Activity finished = done.controller.get();
		int resultCode = shadowOf(finished).getResultCode();
		Intent data = shadowOf(finished).getResultIntent();
		done.controller.pause().stop().destroy();
		if (!stack.isEmpty()) {
			Entry caller = stack.get(stack.size() - 1);
			shadowOf(caller.controller.get()).receiveResult(done.startIntent, resultCode, data);
			caller.controller.restart().resume();
		} else {
			lastResultCode = resultCode;
			lastResult = data;
		}
	}

	/** What the first activity handed back to whoever started the app. */
	public int lastResultCode;
	public Intent lastResult;
}
