/*
 * Coordinates the plugin's screens. onCreate clears the shared static state, copies the scan
 * settings from the launching intent into ScanSettings, then starts SignaturePadActivity or
 * ScanActivity. Every child result comes back to onActivityResult, which either relaunches
 * ScanActivity (with a fragment code, afresh, or on the thumbnails) or ends this activity. The
 * static fields are the state the screens share: imageList collects the scanned pages and
 * base64Signature holds the signature to return. Only a STOP_PLUGIN result turns the pages into a
 * PDF, and only SCAN_FINISH returns the signature.
 */
package com.mobile.msb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.SparseBooleanArray;

import com.mobile.msb.bean.ImageMetaData;
import com.mobile.msb.config.ScanSettings;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The start of the plugin. From its launching intent it opens the scan flow for a document
 * ("selectContent" 4 camera, 5 gallery), a one-page signature scan ("Request_code" 100 with a
 * source) or the signature pad ("Request_code" 100 without one), and reacts to what each screen
 * returns until a PDF path or a signature goes back to its own caller.
 */
public class MSBPluginActivity extends Activity {

	/**
	 * Pages scanned so far, shared with the other screens through this static field; set to null
	 * at a fresh start and again after a PDF is built.
	 */
	public static List<ImageMetaData> imageList;
	public static SparseBooleanArray selectedImageIds;
	/**
	 * Filled by another screen and returned under "base64Signature" when a result carries
	 * SCAN_FINISH.
	 */
	public static String base64Signature;
	public static boolean cameraFlag;

	private int selectContent;
	private int requestCode;

	/**
	 * Compresses the bitmap as PNG, which is lossless so the quality 100 has no effect, then
	 * Base64-encodes it with NO_WRAP so the string has no line breaks. Closing a
	 * ByteArrayOutputStream has no effect, so toByteArray still works after it.
	 */
	public static String encodeBitmapToBase64Binary(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		bytes.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// selectContent defaults to 0; together with the signature request code, that value
		// chooses the signature pad.
		selectContent = intent.getIntExtra(ScanConstants.OPEN_INTENT_PREFERENCE, 0);
		requestCode = intent.getIntExtra(ScanConstants.REQUEST_CODE, ScanConstants.SCAN_ACTIVITY_REQUEST_CODE);
		// On recreation the children are already running and the statics still hold their state,
		// so nothing is reset or relaunched. The two instance fields above are still read, because
		// they were lost with the old instance.
		if (savedInstanceState != null) {
			return;
		}
		imageList = null;
		selectedImageIds = null;
		base64Signature = null;
		cameraFlag = false;
		// Each setting falls back to its default when the extra is absent, so a caller passes only
		// what it changes.
		ScanSettings settings = ScanSettings.getInstance();
		settings.setColorMode(getStringExtra(ScanConstants.COLOR_MODE_STRING, ScanConstants.MODE_COLOR));
		settings.setPageSize(getStringExtra(ScanConstants.PAGE_SIZE, ScanConstants.PAGESIZE_A4));
		settings.setOrientation(getStringExtra(ScanConstants.ORIENTATION_STRING, ScanConstants.PORTRAIT));
		settings.setThreshold(intent.getIntExtra(ScanConstants.THRESHOLD_STRING, ScanConstants.DEFAULT_THRESHOLD));
		// Example: the signature code with no selectContent opens the pad, while the signature
		// code with selectContent 4 falls through to ScanActivity with the camera.
		if (requestCode == ScanConstants.SIGNATURE_REQUEST_CODE && selectContent == 0) {
			startActivityForResult(new Intent(this, SignaturePadActivity.class), ScanConstants.SIGNATURE_REQUEST_CODE);
		} else {
			Intent scan = scanIntent(selectContent, null, requestCode);
			// Only this first launch asks ScanActivity to delete its shared preferences; the
			// relaunches in onActivityResult do not.
			scan.putExtra(ScanConstants.OPEN_DELETE_SHARED_PREF, ScanConstants.DELETE_PREF);
			startActivityForResult(scan, requestCode);
		}
	}

	private String getStringExtra(String key, String defaultValue) {
		String value = getIntent().getStringExtra(key);
		return value != null ? value : defaultValue;
	}

	private Intent scanIntent(int content, Uri uri, int code) {
		Intent intent = new Intent(this, ScanActivity.class);
		intent.putExtra(ScanConstants.OPEN_INTENT_PREFERENCE, content);
		intent.putExtra(ScanConstants.REQUEST_CODE, code);
		intent.putExtra(ScanConstants.URI, uri);
		return intent;
	}

	@Override
	protected void onActivityResult(int code, int resultCode, Intent data) {
		super.onActivityResult(code, resultCode, data);
		// A cancelled or empty result from any child ends the whole plugin as cancelled.
		if (resultCode != RESULT_OK || data == null) {
			finishWith(RESULT_CANCELED, null);
		} else if (data.hasExtra(ScanConstants.FRAGMENT_CODE)) {
			int fragmentCode = data.getIntExtra(ScanConstants.FRAGMENT_CODE, 0);
			Uri uri = data.getParcelableExtra(ScanConstants.URI);
			// The child may name a different request code; without one, this activity's own code
			// is used.
			startActivityForResult(scanIntent(fragmentCode, uri,
					data.getIntExtra(ScanConstants.REQUEST_CODE, requestCode)), code);
		} else if (data.getBooleanExtra(ScanConstants.RESTART, false)) {
			startActivityForResult(scanIntent(selectContent, null, requestCode), code);
		} else if (data.getBooleanExtra(ScanConstants.DISCARD_OPTION, false)) {
			// A discard goes back to the thumbnails only while pages remain; discarding the last
			// page cancels the plugin.
			if (imageList != null && !imageList.isEmpty()) {
				startActivityForResult(scanIntent(ScanConstants.THUMBNAIL_FRAGMENT_CODE, null, requestCode), code);
			} else {
				finishWith(RESULT_CANCELED, null);
			}
		} else if (data.getBooleanExtra(ScanConstants.STOP_PLUGIN, false)) {
			if (imageList == null || imageList.isEmpty()) {
				finishWith(RESULT_CANCELED, null);
				return;
			}
			File pdf = BitmapUtils.convertImagesToPdf(imageList, this);
			// Cleared before the null check, so the pages are dropped whether or not the PDF was
			// written.
			imageList = null;
			if (pdf == null) {
				finishWith(RESULT_CANCELED, null);
				return;
			}
			Intent result = new Intent();
			result.putExtra(ScanConstants.FILE_PATH, pdf.getAbsolutePath());
			finishWith(RESULT_OK, result);
		} else if (data.getBooleanExtra("SCAN_FINISH", false)) {
			Intent result = new Intent();
			result.putExtra("base64Signature", base64Signature);
			finishWith(RESULT_OK, result);
		} else {
			finishWith(RESULT_CANCELED, null);
		}
	}

	/**
	 * result may be null, as it is for every cancel here.
	 */
	private void finishWith(int resultCode, Intent result) {
		setResult(resultCode, result);
		finish();
	}
}
