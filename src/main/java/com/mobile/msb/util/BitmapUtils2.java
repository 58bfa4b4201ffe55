package com.mobile.msb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils2 {

	private BitmapUtils2() {
	}

	/**
	 * Decodes the file at path, keeping one pixel in sampleSize along each side. Returns null
	 * when the path is null or the file can't be decoded.
	 */
	public static Bitmap decodeFromPath(String path, int sampleSize) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
