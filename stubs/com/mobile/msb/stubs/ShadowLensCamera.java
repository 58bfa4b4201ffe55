/*
 * Stand-in for the device's camera: Robolectric's camera hands the JPEG callback no bytes and offers
 * no flash or focus modes; this one hands over the JPEG of the image file that the run names as what
 * the lens sees, offers the modes of a common phone camera and calls back each focus.
 */
package com.mobile.msb.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * takePicture calls shutter then jpeg inside the call and never raw, where a device answers later
 * on its looper; a missing or unreadable lensImage gives empty JPEG bytes, and autoFocus always
 * reports success.
 */
@Implements(Camera.class)
public class ShadowLensCamera extends ShadowCamera {
	/** The JPEG file in front of the lens. */
	public static File lensImage;

	@RealObject
	private Camera camera;

	/** The device's camera offers five flash modes, torch among them, and two picture sizes. */
	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters params = super.getParameters();
		if (!params.get("flash-mode-values").contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			params.set("flash-mode-values", "off,auto,on,red-eye,torch");
			params.set("flash-mode", "off");
			params.set("picture-size-values", "1280x960,640x480");
			super.setParameters(params);
		}
		return params;
	}

	/** The lens focuses at once and says so on the main thread. */
	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onAutoFocus(true, camera);
			}
		});
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		byte[] bytes;
		try {
			bytes = lensImage == null ? new byte[0] : Files.readAllBytes(lensImage.toPath());
		} catch (IOException e) {
			bytes = new byte[0];
		}
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(bytes, camera);
		}
	}
}
