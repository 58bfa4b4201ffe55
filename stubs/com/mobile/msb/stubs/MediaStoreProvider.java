/*
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: it keeps
 * each inserted image as a file, answers "_data" with that file's path, and deletes both.
 */
package com.mobile.msb.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Ids count up from 1 per provider; insert ignores its uri and values, and update stores nothing,
 * answering 1 only while the item's file exists, where the platform's store records the values.
 */
public class MediaStoreProvider extends ContentProvider {
	private File folder;
	private long lastId;

	@Override
	public boolean onCreate() {
		folder = new File(getContext().getCacheDir(), "media");
		folder.mkdirs();
		return true;
	}

	File fileOf(Uri uri) {
		return new File(folder, ContentUris.parseId(uri) + ".jpg");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++lastId);
		try {
			fileOf(item).createNewFile();
		} catch (IOException e) {
			return null;
		}
		return item;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = fileOf(uri);
		if (!file.exists()) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return fileOf(uri).exists() ? 1 : 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return fileOf(uri).delete() ? 1 : 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
		if (fileOf(uri).exists()) {
			cursor.addRow(new Object[] { ContentUris.parseId(uri), fileOf(uri).getAbsolutePath() });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
