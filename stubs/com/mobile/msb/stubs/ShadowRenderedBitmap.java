/*
 * Stand-in for the device's renderer where Robolectric's default (legacy) graphics draw nothing:
 * Bitmap.createBitmap(src, x, y, w, h, matrix, filter) gets its pixels, each taken from the source
 * pixel that the inverse of the matrix points at (nearest neighbour), so scaled and rotated pages
 * keep their content.
 */
package com.mobile.msb.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * The filter flag is ignored, so output is never smoothed as the platform smooths it when filter
 * is true; a 90° rotation of a 4x2 region gives a 2x4 bitmap.
 */
@Implements(Bitmap.class)
public class ShadowRenderedBitmap extends ShadowLegacyBitmap {

	@Implementation
	protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix matrix, boolean filter) {
		Matrix transform = matrix == null ? new Matrix() : matrix;
		RectF bounds = new RectF(0, 0, width, height);
		transform.mapRect(bounds);
		int outWidth = Math.max(1, Math.round(bounds.width()));
		int outHeight = Math.max(1, Math.round(bounds.height()));
		Matrix inverse = new Matrix();
		transform.invert(inverse);
		int[] source = new int[width * height];
		src.getPixels(source, 0, width, x, y, width, height);
		int[] pixels = new int[outWidth * outHeight];
		float[] point = new float[2];
		for (int dy = 0; dy < outHeight; dy++) {
			for (int dx = 0; dx < outWidth; dx++) {
				point[0] = bounds.left + dx + 0.5f;
				point[1] = bounds.top + dy + 0.5f;
				inverse.mapPoints(point);
				int sx = (int) Math.floor(point[0]);
				int sy = (int) Math.floor(point[1]);
				if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
					pixels[dy * outWidth + dx] = source[sy * width + sx];
				}
			}
		}
		Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
		return result;
	}
}
