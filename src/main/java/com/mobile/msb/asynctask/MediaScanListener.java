/*
 * Completion callback for a MediaScannerConnection scan tied to a DeleteImageTask; it logs each
 * rescanned path under the DeleteImageTask tag.
 */
package com.mobile.msb.asynctask;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	final DeleteImageTask task;

	MediaScanListener(DeleteImageTask task) {
		this.task = task;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.d("DeleteImageTask", "Rescanned " + path);
	}
}
