/*
 * Saves one photo per start command. save, called when the plugins release a frame, puts the frame
 * id and the screen's output URI into the intent. onStartCommand takes the JPEG out of
 * PluginManager and writes it to that URI through the ContentResolver, posting a toast on the main
 * thread for any failure. It then sends MSG_SAVED with 1 or 0, so the screen either finishes or
 * returns to the viewfinder.
 */
package com.mobile.msb.camera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a released frame to the file the camera screen was asked to fill, in the foreground,
 * then tells the screen that the photo is saved.
 */
public class MSBSavingService extends ForegroundNotificationService {
	static final String EXTRA_FRAME_ID = "frameId";
	static final String EXTRA_OUTPUT_URI = "outputUri";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	static void save(Context context, long frameId) {
		Intent intent = new Intent(context, MSBSavingService.class);
		intent.putExtra(EXTRA_FRAME_ID, frameId);
		// Needs the camera screen instance; the URI is read when the frame is released.
		intent.putExtra(EXTRA_OUTPUT_URI, MSBMainScreen.getInstance().getOutputUri());
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The service holds the foreground for the write and releases it before reporting.
		acquireForeground();
		long frameId = intent.getLongExtra(EXTRA_FRAME_ID, 0);
		// takeFrame removes the frame, so a second start with the same id finds null and shows the
		// error toast.
		byte[] jpeg = CameraApplication.getPluginManager().takeFrame(frameId);
		Uri output = intent.getParcelableExtra(EXTRA_OUTPUT_URI);
		boolean saved = false;
		if (output == null) {
			mainHandler.post(new SaveErrorToastAlt(this));
		} else if (jpeg == null || jpeg.length == 0) {
			mainHandler.post(new SaveErrorToast(this));
		} else {
			try {
				// onStartCommand runs on the main thread, so this write happens there.
				OutputStream out = getContentResolver().openOutputStream(output);
				out.write(jpeg);
				out.close();
				saved = true;
			} catch (IOException e) {
				mainHandler.post(new SaveExceptionToast(this, e));
			}
		}
		releaseForeground();
		// Sent in every case, so the screen always leaves the Export stage.
		CameraApplication.getPluginManager().sendMessage(MSBMainScreen.MSG_SAVED, saved ? 1 : 0);
		stopSelf(startId);
		// Not restarted if the process is killed, because the frame existed only in memory.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
