/*
 * Stand-in for the device's MediaStore.Images.Media.getBitmap: Robolectric's own shadow answers a
 * blank bitmap, this one reads the image through the content resolver as the platform does.
 */
package com.mobile.msb.stubs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A uri the resolver cannot open throws FileNotFoundException from openInputStream before any
 * decoding.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws FileNotFoundException, IOException {
		InputStream input = cr.openInputStream(url);
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		input.close();
		return bitmap;
	}
}
