/*
 * Turns a Uri into a path and a File: file Uris give their own path, any other Uri is queried for
 * the MediaStore DATA column.
 */
package com.mobile.msb.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Resolves a "file:" or "content:" Uri to the path of the file behind it.
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * A "file:" Uri gives its own path; a "content:" Uri gives the provider's "_data" column, or
	 * null when the provider has no such row.
	 */
	public static String getPath(Context context, Uri uri) {
		// Every non-file scheme, not just content, goes to the query.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read; getColumnIndexOrThrow throws if the result has no
				// DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			cursor.close();
		}
		return path;
	}

	public static File getFile(Context context, Uri uri) {
		String path = getPath(context, uri);
		// A null path, from no row or no cursor, gives a null File.
		return path == null ? null : new File(path);
	}
}
