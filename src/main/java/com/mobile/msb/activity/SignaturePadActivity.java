/*
 * Shows a signature pad with clear and save buttons and wires each to its listener class; the
 * pad's listener enables or disables both buttons. Helpers save a signature as a JPEG or SVG file
 * in a "SignaturePad" folder under the public Pictures directory, then ask the media scanner to
 * index it.
 */
package com.mobile.msb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;

import com.mobile.msb.R;
import com.mobile.msb.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SignaturePadActivity extends Activity {
	
	/**
	 * Package-visible so the listener classes can reach the pad and buttons directly.
	 */
	SignaturePad signaturePad;
	Button clearButton;
	Button saveButton;

	/**
	 * Broadcasts the file's URI so the media scanner adds the file to the gallery.
	 */
	private void scanMediaFile(File photo) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(photo);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Returns false, without throwing, if writing the JPEG fails.
	 */
	public boolean addJpgSignatureToGallery(Bitmap signature) {
		boolean result = false;
		try {
			// The millisecond timestamp in the name keeps successive saves apart.
			File photo = new File(getAlbumStorageDir("SignaturePad"),
					String.format("Signature_%d.jpg", System.currentTimeMillis()));
			saveBitmapToJPG(signature, photo);
			scanMediaFile(photo);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes the SVG text with the platform default charset and returns false if an IOException
	 * occurs.
	 */
	public boolean addSvgSignatureToGallery(String signatureSvg) {

		boolean result = false;
		try {
			File svgFile = new File(getAlbumStorageDir("SignaturePad"),
					String.format("Signature_%d.svg", System.currentTimeMillis()));
			OutputStream stream = new FileOutputStream(svgFile);
			OutputStreamWriter writer = new OutputStreamWriter(stream);
			try {
				writer.write(signatureSvg);
			} finally {
				writer.close();
			}
			stream.flush();
			stream.close();
			scanMediaFile(svgFile);
			result = true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public File getAlbumStorageDir(String albumName) {
		// Get the directory for the user's public pictures directory.
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), albumName);
		// mkdirs also returns false when the folder already exists, so this log alone does not
		// mean a failure; the File is returned either way.
		if (!file.mkdirs()) {
			Log.e("SignaturePad", "Directory not created");
		}
		return file;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signaturepad);
		signaturePad = findViewById(R.id.signature_pad);
		signaturePad.setOnSignedListener(new SignaturePadListener(this));
		clearButton = findViewById(R.id.clear_button);
		saveButton = findViewById(R.id.save_button);
		clearButton.setOnClickListener(new ClearClickListener(this));
		saveButton.setOnClickListener(new SaveClickListener(this));
	}

	/**
	 * JPEG has no alpha channel, so the signature is drawn over a white ARGB_8888 canvas of the
	 * same size before being compressed at quality 80.
	 */
	public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0, 0, null);
		OutputStream stream = new FileOutputStream(photo);
		newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		stream.close();
	}
}
