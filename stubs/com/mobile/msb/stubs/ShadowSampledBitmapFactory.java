/*
 * Stand-in for the device's image decoder where Robolectric's default (legacy) BitmapFactory
 * samples wrongly: with inSampleSize > 1 it makes a bitmap of the smaller size but copies the
 * picture into it unscaled, keeping only its top-left part. Here
 * BitmapFactory.decodeFileDescriptor decodes the whole picture and scales it down by that factor,
 * each side divided by it, as a phone does; with no sampling it decodes as before.
 */
package com.mobile.msb.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileDescriptor;

/**
 * inSampleSize is used as given, not rounded down to a power of two as on the platform: 3 turns a
 * 1200x900 picture into 400x300.
 */
@Implements(BitmapFactory.class)
public class ShadowSampledBitmapFactory extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
		int sampleSize = opts == null ? 1 : opts.inSampleSize;
		if (sampleSize <= 1) {
			return ShadowBitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
		}
		opts.inSampleSize = 1;
		Bitmap whole = ShadowBitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
		opts.inSampleSize = sampleSize;
		if (whole == null) {
			return null;
		}
		opts.outWidth = Math.max(1, whole.getWidth() / sampleSize);
		opts.outHeight = Math.max(1, whole.getHeight() / sampleSize);
		return Bitmap.createScaledBitmap(whole, opts.outWidth, opts.outHeight, true);
	}
}
