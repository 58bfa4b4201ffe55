/*
 * Draws an in-memory test page: dark grey fill, a white sheet inset by a fifth and a sixth on each
 * side, and one thin black line a third of the way down the sheet. It can also save the page as a
 * JPEG.
 */
package com.mobile.msb;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test pages: a white sheet with a dark line of "text" on a dark grey table. */
public final class Pages {
	private Pages() {
	}

	public static Bitmap page(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(60, 60, 60));
		// For 300 x 400 the sheet covers x 60 to 239 and y 66 to 332.
		int left = width / 5, top = height / 6, right = width * 4 / 5, bottom = height * 5 / 6;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				// Rows strictly between top+third and top+third+4, so 3 rows; at 300 x 400 that is
				// y 156 to 158, x 69 to 231.
				boolean text = y > top + (bottom - top) / 3 && y < top + (bottom - top) / 3 + 4 && x > left + 8 && x < right - 8;
				bitmap.setPixel(x, y, text ? Color.BLACK : Color.WHITE);
			}
		}
		return bitmap;
	}

	public static File jpeg(File folder, String name, int width, int height) throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 95, so pixel colours are close to, not exactly, the drawn ones.
		page(width, height).compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}
}
