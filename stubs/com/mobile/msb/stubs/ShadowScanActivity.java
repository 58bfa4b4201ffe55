/*
 * Stand-in for ScanActivity's two native libraries (opencv_java3 and Scanner), which these
 * machines lack: a Robolectric shadow that skips loading them and computes each native method in
 * plain Java from the bitmap's pixels.
 */
package com.mobile.msb.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.mobile.msb.activity.ScanActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ScanActivity.class)
public class ShadowScanActivity extends ShadowActivity {

	/**
	 * The empty body does less than ScanActivity's own static initializer: Robolectric runs this
	 * method instead of it, so under test none of that initializer's work happens, neither static
	 * field assignments nor any library loading.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	private static int luminance(int color) {
		return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	private static Bitmap bitmapOf(int[] pixels, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	@Implementation
	public Bitmap getGrayBitmap(Bitmap bitmap) {
		int[] p = pixels(bitmap);
		for (int i = 0; i < p.length; i++) {
			int y = luminance(p[i]);
			p[i] = Color.rgb(y, y, y);
		}
		return bitmapOf(p, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Stretches each channel so that its darkest value becomes 0 and its brightest 255.
	 */
	@Implementation
	public Bitmap getMagicColorBitmap(Bitmap bitmap) {
		int[] p = pixels(bitmap);
		int[] min = { 255, 255, 255 };
		int[] max = { 0, 0, 0 };
		for (int c : p) {
			int[] rgb = { Color.red(c), Color.green(c), Color.blue(c) };
			for (int k = 0; k < 3; k++) {
				min[k] = Math.min(min[k], rgb[k]);
				max[k] = Math.max(max[k], rgb[k]);
			}
		}
		for (int i = 0; i < p.length; i++) {
			int[] rgb = { Color.red(p[i]), Color.green(p[i]), Color.blue(p[i]) };
			for (int k = 0; k < 3; k++) {
				rgb[k] = max[k] == min[k] ? rgb[k] : (rgb[k] - min[k]) * 255 / (max[k] - min[k]);
			}
			p[i] = Color.rgb(rgb[0], rgb[1], rgb[2]);
		}
		return bitmapOf(p, bitmap.getWidth(), bitmap.getHeight());
	}

	@Implementation
	public Bitmap getBWBitmap(Bitmap bitmap, int bradius, int threshold_percent) {
		return adaptiveThreshold(bitmap, bradius, threshold_percent);
	}

	@Implementation
	public Bitmap getBWBitmapFromGrey(Bitmap bitmap, int bradius, int threshold_percent) {
		return adaptiveThreshold(bitmap, bradius, threshold_percent);
	}

	/**
	 * Black where a pixel is darker than the mean of the block of radius bradius around it, less
	 * threshold_percent percent; white elsewhere.
	 */
	static Bitmap adaptiveThreshold(Bitmap bitmap, int bradius, int thresholdPercent) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] p = pixels(bitmap);
		long[] integral = new long[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			long row = 0;
			for (int x = 0; x < w; x++) {
				row += luminance(p[y * w + x]);
				integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + row;
			}
		}
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			int y0 = Math.max(0, y - bradius);
			int y1 = Math.min(h, y + bradius + 1);
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(0, x - bradius);
				int x1 = Math.min(w, x + bradius + 1);
				long sum = integral[y1 * (w + 1) + x1] - integral[y0 * (w + 1) + x1]
						- integral[y1 * (w + 1) + x0] + integral[y0 * (w + 1) + x0];
				long count = (long) (x1 - x0) * (y1 - y0);
				boolean dark = luminance(p[y * w + x]) * count * 100 < sum * (100 - thresholdPercent);
				out[y * w + x] = dark ? Color.BLACK : Color.WHITE;
			}
		}
		return bitmapOf(out, w, h);
	}

	/**
	 * The page's corners tl, tr, br, bl: the extreme points of the pixels brighter than the
	 * image's mean luminance. With no such pixels, the image's own corners.
	 */
	@Implementation
	public float[] getPoints(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] p = pixels(bitmap);
		long total = 0;
		for (int c : p) {
			total += luminance(c);
		}
		long mean = total / p.length;
		int[] best = { Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE };
		float[] points = { 0, 0, w - 1, 0, w - 1, h - 1, 0, h - 1 };
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (luminance(p[y * w + x]) <= mean) {
					continue;
				}
				int[] score = { x + y, x - y, x + y, x - y };
				for (int k = 0; k < 4; k++) {
					boolean better = (k == 1 || k == 2) ? score[k] > best[k] : score[k] < best[k];
					if (better) {
						best[k] = score[k];
						points[2 * k] = x;
						points[2 * k + 1] = y;
					}
				}
			}
		}
		return points;
	}

	/**
	 * Maps the quadrilateral onto an upright rectangle as wide as its longer horizontal side and
	 * as high as its longer vertical side, sampling by bilinear interpolation of the corners.
	 */
	@Implementation
	public Bitmap getScannedBitmap(Bitmap bitmap, float tlX, float tlY, float trX, float trY,
			float brX, float brY, float blX, float blY) {
		int w = (int) Math.round(Math.max(Math.hypot(trX - tlX, trY - tlY), Math.hypot(brX - blX, brY - blY)));
		int h = (int) Math.round(Math.max(Math.hypot(blX - tlX, blY - tlY), Math.hypot(brX - trX, brY - trY)));
		w = Math.max(1, w);
		h = Math.max(1, h);
		int sw = bitmap.getWidth();
		int sh = bitmap.getHeight();
		int[] src = pixels(bitmap);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			float v = h == 1 ? 0 : (float) y / (h - 1);
			for (int x = 0; x < w; x++) {
				float u = w == 1 ? 0 : (float) x / (w - 1);
				float sx = (1 - u) * (1 - v) * tlX + u * (1 - v) * trX + u * v * brX + (1 - u) * v * blX;
				float sy = (1 - u) * (1 - v) * tlY + u * (1 - v) * trY + u * v * brY + (1 - u) * v * blY;
				int ix = Math.min(sw - 1, Math.max(0, Math.round(sx)));
				int iy = Math.min(sh - 1, Math.max(0, Math.round(sy)));
				out[y * w + x] = src[iy * sw + ix];
			}
		}
		return bitmapOf(out, w, h);
	}
}
