/*
 * Deletes one image off the UI thread, either as a file at the Uri's path or through the content
 * resolver, then asks the media scanner to rescan that path. doInBackground does the deletion and
 * returns null. Afterwards onPostExecute runs scanFile, passing a MediaScanListener that holds
 * this task.
 */
package com.mobile.msb.asynctask;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

public class DeleteImageTask extends AsyncTask<Void, Void, String> {
	boolean						deleteFromFile;
	Context						context;
	Uri							uri;

	public DeleteImageTask() {
		super();
	}

	public DeleteImageTask(final Context context, final Uri imageUri, final boolean deleteFile) {
		this.context = context;
		uri = imageUri;
		deleteFromFile = deleteFile;
	}

	// Rescans the path so the media store reflects the deletion
	private void scanFile(String path, Context context) {
		try {
			MediaScannerConnection.scanFile(context, new String[] { path }, null,
					new MediaScanListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// When deleteFromFile is true, the Uri's path is treated as a file on disk. Otherwise the
		// content resolver deletes whatever the Uri points to.
		if (deleteFromFile) {
			File file = new File(uri.getPath());
			if (file != null && file.exists())
				file.delete();
		} else
			context.getContentResolver().delete(uri, null, null);
		return null;
	}

	@Override
	protected void onPostExecute(final String result) {
		// onPostExecute runs on the UI thread after doInBackground returns, so the scan starts
		// only after the delete has been attempted.
		scanFile(uri.getPath(), context);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
