package com.mobile.msb.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.msb.R;
import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.asynctask.DeleteImageTask;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.camera.MSBMainScreen;
import com.mobile.msb.config.ScanSettings;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.interfaces.ThumbnailEventListener;
import com.mobile.msb.util.BitmapUtils;
import com.mobile.msb.util.FileUtils;
import com.mobile.msb.util.MSBAlertUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fragment that launches either a camera or gallery interface based on the
 * "selectContent" argument. After an image is captured it is saved as a Uri
 * and delivered to the listening activity.
 */
public class PickImageFragment extends Fragment {

	private View rootView;
	// The selectListener interface that is implemented by the main activity.
	// Used for communication between fragments.
	private ThumbnailEventListener selectListener;
	// Global refernce to the scan Data
	private ScanSession scanData;
	// The URI is global since its needs to be saved in case of fragment
	// recreation
	private Uri imageUri;
	private Bitmap bitmap;

	/**
	 * Decode the Bitmap from URI
	 */
	private Bitmap decodeBitmap(Uri selectedImage, boolean fixRotation)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Halves each side, e.g. 4000x3000 decodes to 2000x1500, a quarter of the pixels.
		options.inSampleSize = 2;
		options.inMutable = true;
		if (bitmap != null && !bitmap.isRecycled()) {
			options.inBitmap = bitmap;
		}

		AssetFileDescriptor fd = getActivity().getContentResolver()
				.openAssetFileDescriptor(selectedImage, "r");
		bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
				null, options);
		// If the first decode returns null, it is retried once without a reuse bitmap.
		if (bitmap == null) {
			options.inBitmap = null;
			bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
					null, options);
		}
		fd.close();
		ExifInterface exif = null;
		try {
			// Initialize the Orientation from the File Path(Original Path)
			exif = new ExifInterface(FileUtils.getPath(getActivity(),
					selectedImage));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// A missing or unreadable EXIF tag gives 0, and the bitmap is left unrotated.
		int orientation = exif != null ? exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, 0) : 0;
		// Check for Orientation and accordingly set the BITMAP
		if (orientation > 0)
			bitmap = BitmapUtils.rotateBitmap(bitmap, orientation);

		return bitmap;
	}

	/**
	 * Media Scanner Connection
	 */
	private void scanMediaFile(Uri selectedImage) {
		Intent scanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		scanIntent.setData(selectedImage);
		getActivity().sendBroadcast(scanIntent);
	}

	/**
	 * Handles the configured content source and shows the custom action bar
	 * layout.
	 */
	private void setupActionBar() {
		// Runs on every view creation. The camera path is guarded by CAMERA_FLAG, so recreation
		// does not open a second camera.
		if (hasSelectContent()) {
			handleSelectContent();
		}
		ActionBar actionBar = getActivity().getActionBar();
		getActivity().getActionBar().setIcon(null);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar, null));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Process the selectContent argument to either set camera (4) or gallery
	 * (5) interface
	 */
	private void handleSelectContent() {
		int selectContent = getSelectContent();
		if (selectContent == ScanConstants.OPEN_CAMERA) {
			// launchCamera does nothing while CAMERA_FLAG is set, so calling it first is harmless
			// when a capture is already under way.
			launchCamera();
			SharedPreferences preferences = getActivity().getPreferences(
					Context.MODE_PRIVATE);
			// A capture flagged by IMAGE_TAKEN is cleared once and then replayed as a successful
			// camera result.
			if (preferences.getBoolean("IMAGE_TAKEN", false)) {
				Editor editor = preferences.edit();
				editor.remove("IMAGE_TAKEN");
				editor.commit();
				onActivityResult(ScanConstants.START_CAMERA_REQUEST_CODE, Activity.RESULT_OK, null);
			}
		} else if (selectContent == ScanConstants.OPEN_MEDIA) {
			openGallery();
		}
	}

	/**
	 * Returns a boolean indicating the presence and absence of "selectContent"
	 * in the fragment arguments
	 */
	private boolean hasSelectContent() {
		// A value of 0 counts as absent. The fragment must have arguments, or this throws.
		return getArguments().getInt("selectContent", 0) != 0;
	}

	/**
	 * Return an int from the fragment arguments with the key selectContent
	 */
	private int getSelectContent() {
		return getArguments().getInt("selectContent", 0);
	}

	/**
	 * Creates a file with the timestamp in the location pointed by
	 * ScanConstants.IMAGE_PATH
	 */
	private File createImageFile() {
		// The timestamp only goes down to the minute, so two captures in the same minute get the
		// same file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm");
		String timeStamp = sdf.format(new Date());
		File file = new File(ScanConstants.IMAGE_PATH, "IMG_" + timeStamp
				+ ".jpg");
		if (scanData == null) {
			scanData = ScanSession.getInstance();
		}
		// An existing document name is kept. Only an unnamed session gets "DOC " plus the same
		// timestamp.
		if (scanData.getDocumentName() == null) {
			scanData.setDocumentName("DOC " + timeStamp);
		}
		return file;
	}

	/**
	 * If camera capture is cancelled.
	 */
	private void cancelCapture() {
		Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE)
				.edit();
		editor.remove("CAMERA_FLAG");
		// Clearing the flag lets the next launchCamera start a new capture.
		MSBPluginActivity.cameraFlag = false;
		editor.commit();
		Intent i = new Intent();
		if (MSBPluginActivity.imageList != null) {
			// Previously captured images are available.
			i.putExtra("FRAGMENT_CODE", ScanConstants.THUMBNAIL_FRAGMENT_CODE);
		} else {
			// Else the sdk will be stopped.
			i.putExtra("STOP_PLUGIN", true);
		}
		getActivity().setResult(Activity.RESULT_OK, i);
		System.gc();
		getActivity().finish();
	}

	/**
	 * Load the captured Image and reset the scan session data.
	 */
	private Bitmap loadCapturedImage() throws IOException {
		SharedPreferences preferences = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		// FILE_URI is written by launchCamera. When it is absent, the imageUri restored from
		// instance state is used.
		if (preferences.getString("FILE_URI", null) != null) {
			imageUri = Uri.parse(preferences.getString("FILE_URI", null));
		}
		scanMediaFile(imageUri);
		Bitmap bitmap = decodeBitmap(imageUri, true);
		Editor editor = preferences.edit();
		editor.remove("CAMERA_FLAG");
		MSBPluginActivity.cameraFlag = false;
		editor.commit();
		ScanSession scanData = ScanSession.getInstance();
		// The previous session's images are deleted asynchronously, then the session is reset so
		// the new image starts with no rotation and no points.
		if (scanData.getOriginalUri() != null) {
			new DeleteImageTask(getActivity(), scanData.getOriginalUri(), false)
					.execute();
		}
		if (scanData.getResetUri() != null) {
			new DeleteImageTask(getActivity(), scanData.getResetUri(), false)
					.execute();
		}
		scanData.setOriginalUri(null);
		scanData.setResetUri(null);
		scanData.setRotation(0);
		scanData.setPoints(null);
		return bitmap;
	}

	/**
	 * Launch the gallery to pick any openable content.
	 */
	public void openGallery() {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(intent, ScanConstants.PICKFILE_REQUEST_CODE);
	}

	/**
	 * Deliver the bitmap: create a URI from it, recycle it and notify the
	 * listener.
	 */
	protected void deliverBitmap(Bitmap bitmap) {
		Uri uri = BitmapUtils.getUri(getActivity(), bitmap);
		// The URI is created before the bitmap is recycled. After this call the bitmap must not be
		// used.
		bitmap.recycle();
		scanMediaFile(uri);
		selectListener.onBitmapSelect(uri);
	}

	/**
	 * Launch the camera from the preferences. Add all the intent extra to be
	 * used by the camera module from the ScanSettings. The pagesize, colormode,
	 * orientation, Threshold are read from the ScanSettings and added to camera
	 * URI. "FILE_URI" this key is used by the camera module.
	 */
	public void launchCamera() {
		SharedPreferences preferences = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		// CAMERA_FLAG stops a second launch while the camera is open. cancelCapture,
		// loadCapturedImage and the fallback in onActivityResult clear it.
		if (!preferences.getBoolean("CAMERA_FLAG", false)) {
			MSBPluginActivity.cameraFlag = true;
			final Editor editor = preferences.edit();
			editor.putBoolean("CAMERA_FLAG", true);
			editor.commit();
			Intent cameraIntent = new Intent(getActivity(), MSBMainScreen.class);
			File file = createImageFile();
			file.getParentFile().mkdirs();
			imageUri = Uri.fromFile(file);
			// FILE_URI also lets loadCapturedImage find the file if this fragment is recreated
			// while the camera runs.
			editor.putString("FILE_URI", imageUri.toString());
			ScanSettings settings = ScanSettings.getInstance();
			if (settings.getColorMode() != null) {
				editor.putString("COLOR_MODE", settings.getColorMode());
			} else {
				editor.putString("COLOR_MODE", "color");
			}
			if (settings.getOrientation() != null) {
				editor.putString("ORIENTATION", settings.getOrientation());
			} else {
				editor.putString("ORIENTATION", "portrait");
			}
			if (settings.getPageSize() != null) {
				editor.putString("PAGE_SIZE", settings.getPageSize());
			} else {
				editor.putString("PAGE_SIZE", "A4 (210mm x 297mm)");
			}
			// A threshold of 0 counts as unset and falls back to 21, like the string defaults
			// above.
			if (settings.getThreshold() != 0) {
				editor.putInt("THRESHOLD", settings.getThreshold());
			} else {
				editor.putInt("THRESHOLD", ScanConstants.DEFAULT_THRESHOLD);
			}
			// The camera module reads these keys, so they are committed before the camera starts.
			editor.commit();
			Log.d("URI", "onActivityResult" + imageUri);
			if (file != null) {
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, ScanConstants.START_CAMERA_REQUEST_CODE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("PICK", "onActivityResult.PICK Fragment");
		Bitmap bitmap = null;
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == ScanConstants.START_CAMERA_REQUEST_CODE)) {
			try {
				bitmap = loadCapturedImage();
			} catch (IOException e) {
				cancelCapture();
				return;
			}
		} else if ((requestCode == ScanConstants.START_CAMERA_REQUEST_CODE)) {
			cancelCapture();
		} else if (resultCode == Activity.RESULT_OK && requestCode == ScanConstants.PICKFILE_REQUEST_CODE) {
			// A picked image takes the camera's path; the picked file itself is kept.
			try {
				Bitmap picked = decodeBitmap(data.getData(), true);
				if (picked != null) {
					deliverBitmap(picked);
					return;
				}
			} catch (IOException e) {
				Log.e("PICK", "Picked image not readable: " + e.getMessage());
			}
		}
		// The decoded copy goes out under a new URI from BitmapUtils.getUri, while the camera file
		// at imageUri is deleted asynchronously.
		if (bitmap != null) {
			new DeleteImageTask(getActivity(), imageUri, true).execute();
			deliverBitmap(bitmap);
		} else {
			Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE)
					.edit();
			editor.remove("CAMERA_FLAG");
			MSBPluginActivity.cameraFlag = false;
			editor.commit();
			getActivity().finish();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof ThumbnailEventListener)) {
			new MSBAlertUtils(getActivity(), null, null, getResources())
					.showWarning("Error occured.Please try again");
		}
		selectListener = (ThumbnailEventListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.pick_image_fragment, null);
		setupActionBar();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("PICK", "OnSaveInstancd + Pick");
		super.onSaveInstanceState(outState);
		// Keeps the pending capture's URI across fragment recreation.
		outState.putParcelable("FILE_PATH", imageUri);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.i("PICK", "onViewStateRestored + Pick");
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("FILE_PATH")) {
				imageUri = savedInstanceState.getParcelable("FILE_PATH");
			}
		}
	}
}
