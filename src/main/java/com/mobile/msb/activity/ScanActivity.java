/*
 * Hosts the scanning flow. On create it checks the camera permission, then adds to R.id.content
 * the first screen chosen by the "selectContent" intent extra. Later screens are added on top as
 * fragments call back through FragmentSelectedListener and ThumbnailEventListener. Image work goes
 * through native methods backed by the OpenCV and Scanner libraries loaded in the static block.
 * After a scan, signature requests go straight to the result screen, while other requests are
 * converted to black-and-white or grey by ProcessImageTask, or kept in colour, before the
 * thumbnail screen opens. Scan settings and session data come from shared singletons fetched on
 * first use.
 */
package com.mobile.msb.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.msb.R;
import com.mobile.msb.bean.ImageMetaData;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.config.ScanSettings;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.fragment.BackHandlingFragment;
import com.mobile.msb.fragment.BitmapSelectFragment;
import com.mobile.msb.fragment.EnhanceFragment;
import com.mobile.msb.fragment.PickImageFragment;
import com.mobile.msb.fragment.ProgressDialogFragment;
import com.mobile.msb.fragment.ResultFragment;
import com.mobile.msb.fragment.ThumbnailFragment;
import com.mobile.msb.interfaces.FragmentSelectedListener;
import com.mobile.msb.interfaces.ThumbnailEventListener;
import com.mobile.msb.util.BitmapUtils;
import com.mobile.msb.util.MSBAlertUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.acra.ACRA;

public class ScanActivity extends FragmentActivity implements FragmentSelectedListener, ThumbnailEventListener {
	/**
	 * Fragment that gets first refusal on the back key; fragments set it through
	 * setSelectedFragment, and it may be null.
	 */
	private BackHandlingFragment selectedFragment;
	/**
	 * Singletons fetched on first use in onScanFinish; scanData is also fetched in
	 * onImageProcessed if it is still null.
	 */
	private ScanSettings scanConfig;
	private ScanSession scanData;
	/**
	 * Set by showProgress and read by dismissProgress, so a dismiss must follow a show.
	 */
	private ProgressDialogFragment progressDialog;

	static {
		// Both libraries load when the class initialises, before any native method below can be
		// called; a missing library makes class loading throw UnsatisfiedLinkError.
		System.loadLibrary("opencv_java3");
		System.loadLibrary("Scanner");
	}

	/**
	 * Builds a two-button dialog: OK runs the given listener and Cancel only dismisses.
	 */
	private void showAlertDialog(String message,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog alertDialog = new AlertDialog.Builder(ScanActivity.this)
				.setMessage(message).setPositiveButton("OK", onClickListener)
				.setNegativeButton("Cancel", null).create();
		alertDialog.show();
	}

	private void showSelectedContent() {
		// Routes on the "selectContent" extra; any value matching none of the four scan, result,
		// enhance or thumbnail codes opens the image picker through the default branch.
		int selected = getSelectContent();
		switch (selected) {
		case ScanConstants.SCAN_FRAGMENT_CODE:
			showBitmapSelectFragment();
			break;
		case ScanConstants.RESULT_FRAGMENT_CODE:
			showScanResultFragment();
			break;
		case ScanConstants.ENHANCE_FRAGMENT_CODE:
			showEnhanceFragment();
			break;
		case ScanConstants.THUMBNAIL_FRAGMENT_CODE:
			showPreviewFragment();
			break;
		default:
			showContentFragment();
			break;
		}
	}

	private void showContentFragment() {

		PickImageFragment contentFragment = new PickImageFragment();
		Bundle data = new Bundle();
		data.putInt("selectContent", getSelectContent());
		data.putInt("Request_code", getRequestCode());

		// When the caller asks for it, this activity's private preferences are wiped and committed
		// synchronously, before the picker fragment is added.
		if (getDeletePref() == ScanConstants.DELETE_PREF) {
			SharedPreferences.Editor prefs = getPreferences(MODE_PRIVATE).edit();
			prefs.clear();
			prefs.commit();
		}

		contentFragment.setArguments(data);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// add rather than replace keeps earlier screens underneath, so popping the back stack
		// reveals them again.
		transaction.add(R.id.content, contentFragment);
		transaction
				.addToBackStack(PickImageFragment.class.toString());
		transaction.commit();

	}

	private void showEnhanceFragment() {
		EnhanceFragment enhanceFragment = new EnhanceFragment();
		Bundle args = new Bundle();
		// The scanned image URI comes from the launching intent's "URI" extra.
		args.putParcelable("scannedResult", getScannedUri());

		enhanceFragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.content, enhanceFragment);
		// The entry is named after ResultFragment, the same name that the result, thumbnail and
		// enhanceImage transactions use.
		fragmentTransaction.addToBackStack(ResultFragment.class
				.toString());

		fragmentTransaction.commit();
	}

	private void showScanResultFragment() {
		ResultFragment resultFragment = new ResultFragment();
		Bundle args = new Bundle();
		args.putParcelable("scannedResult", getScannedUri());

		// SHOW_ALERT is forwarded only when the intent carries FLAG_ON; otherwise the key is left
		// out of the arguments.
		if (getShowAlertFlag() == ScanConstants.FLAG_ON)
			args.putInt("SHOW_ALERT", ScanConstants.FLAG_ON);

		resultFragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.content, resultFragment);
		fragmentTransaction.addToBackStack(ResultFragment.class
				.toString());

		fragmentTransaction.commit();
	}

	private void showBitmapSelectFragment() {
		BitmapSelectFragment selectBitmapFragment = new BitmapSelectFragment();
		Bundle args = new Bundle();
		args.putParcelable("selectedBitmap", getScannedUri());
		args.putInt("Request_code", getRequestCode());
		selectBitmapFragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.content, selectBitmapFragment);
		fragmentTransaction.addToBackStack(BitmapSelectFragment.class
				.toString());
		fragmentTransaction.commit();
	}

	private void showPreviewFragment() {
		ThumbnailFragment previewFragment = new ThumbnailFragment();
		Bundle data = new Bundle();
		// A thumbnail screen opened this way gets a null "selectedBitmap" argument rather than a
		// URI.
		data.putParcelable("selectedBitmap", null);

		previewFragment.setArguments(data);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.content, previewFragment);
		fragmentTransaction.addToBackStack(ResultFragment.class
				.toString());
		fragmentTransaction.commit();
	}

	private int getRequestCode() {
		// Falls back to SCAN_ACTIVITY_REQUEST_CODE when the caller sent no request code;
		// onScanFinish branches on this value.
		return getIntent().getIntExtra("Request_code", ScanConstants.SCAN_ACTIVITY_REQUEST_CODE);
	}

	protected int getSelectContent() {
		return getIntent().getIntExtra("selectContent", 0);
	}

	protected void showProgress(String message) {
		// Shows a new progress dialog tagged with its class name and keeps it for dismissProgress.
		progressDialog = new ProgressDialogFragment(message);
		FragmentManager fragmentManager = getFragmentManager();
		progressDialog.show(fragmentManager,
				ProgressDialogFragment.class.toString());
	}

	protected Uri getScannedUri() {
		return getIntent().getParcelableExtra("URI");
	}

	protected int getShowAlertFlag() {
		return getIntent().getIntExtra("SHOW_ALERT", 0);
	}

	protected int getDeletePref() {
		return getIntent().getIntExtra("deletePref", 0);
	}

	protected void dismissProgress() {
		// Allowing state loss lets the dialog close even after the activity's state has been
		// saved, such as when a task finishes while the activity is in the background.
		progressDialog.dismissAllowingStateLoss();
	}

	/**
	 * Opens the enhance screen for a URI passed in, unlike showEnhanceFragment, which reads the
	 * URI from the intent.
	 */
	public void enhanceImage(final Uri scannedImageSrc) {
		EnhanceFragment enhanceFragment = new EnhanceFragment();
		Bundle data = new Bundle();
		data.putParcelable("scannedResult", scannedImageSrc);

		enhanceFragment.setArguments(data);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.content, enhanceFragment);
		fragmentTransaction.addToBackStack(ResultFragment.class
				.toString());
		fragmentTransaction.commit();

	}

	/**
	 * Native operations implemented in the libraries loaded in the static block.
	 */
	public native Bitmap getGrayBitmap(Bitmap bitmap);

	public native Bitmap getMagicColorBitmap(Bitmap bitmap);

	public native Bitmap getBWBitmap(Bitmap bitmap, int bradius,
			int threshold_percent);

	public native Bitmap getBWBitmapFromGrey(Bitmap bitmap, int bradius,
			int threshold_percent);

	public native float[] getPoints(Bitmap bitmap);

	/**
	 * The four corners are passed as x,y pairs, clockwise from top-left.
	 */
	public native Bitmap getScannedBitmap(Bitmap bitmap, float tlX, float tlY,
			float trX, float trY, float brX, float brY, float blX, float blY);

	public boolean isPermissionGranted() {
		// Runtime permission checks exist only from API 23; below that, permissions are granted at
		// install time, so the method returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				Log.v("TAG", "Permission is revoked");
				return false;
			} else {
				Log.v("TAG", "Permission is granted");
			}
		} else { // permission is automatically granted on sdk<23 upon
					// installation

			Log.v("TAG", "Permission is granted");
			return true;

		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("SCANACTIVITY", "SCANACTIVITY+ ***********  .onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Each fragment held by the support fragment manager receives the result after the
		// activity's own handling.
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		for (Fragment fragment : fm.getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// The selected fragment may consume the back press by returning true; otherwise, or when
		// none is selected, default back handling runs.
		if (selectedFragment == null || !selectedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onBitmapSelect(Uri scannedImageSrc) {
		BitmapSelectFragment selectBitmapFragment = new BitmapSelectFragment();
		Bundle args = new Bundle();
		args.putParcelable("selectedBitmap", scannedImageSrc);
		args.putInt("Request_code", getRequestCode());
		selectBitmapFragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.content, selectBitmapFragment);
		fragmentTransaction.addToBackStack(BitmapSelectFragment.class
				.toString());
		fragmentTransaction.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("SCANACTIVITY", "SCANACTIVITY+ ***********  .onCreate()");
		super.onCreate(savedInstanceState);
		// Full-screen window with a custom action bar view in place of the home icon and title.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scan_layout);

		// The theme must supply an action bar, as the result is used without a null check.
		ActionBar bar = getActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = LayoutInflater.from(this);
		View customActionBar = inflater.inflate(R.layout.custom_actionbar,
				null);
		TextView titleText = customActionBar
				.findViewById(R.id.title_text);
		titleText.setText("MySignatureBook");
		Button scanButton = customActionBar
				.findViewById(R.id.scanButton);

		// The scan button's touch listener returns false, which leaves its normal click handling
		// intact.
		scanButton.setOnTouchListener(new ScanTouchListener(this));
		bar.setCustomView(customActionBar);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// onSaveInstanceState always stores IMAGE_TAKEN as true, so any recreation from saved
		// state ends the activity with RESTART instead of rebuilding its screens.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("IMAGE_TAKEN")) {
			Intent data = new Intent();
			data.putExtra("RESTART", true);
			setResult(RESULT_OK, data);
			System.gc();
			finish();
		} else {
			// isPermissionGranted returns false only on API 23 and above, where requestPermissions
			// exists; in that case the first screen waits until onRequestPermissionsResult sees
			// the grant.
			if(isPermissionGranted()){
			 showSelectedContent();
			 }else{
				// Request a permission
				requestPermissions(
						new String[] {Manifest.permission.CAMERA }, ScanConstants.PERMISSION_OPEN_CAMERA_REQUEST);
					
				}
			 }

	}

	@Override
	protected void onDestroy() {
		Log.i("SCANACTIVITY", "SCANACTIVITY+ ***********  .onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case ScanConstants.PERMISSION_OPEN_CAMERA_REQUEST: { // If request is cancelled, the result arrays are empty
			// Only the first entry is checked, because the request asks for the camera permission
			// alone.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission was granted
				Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT)
						.show();
				showSelectedContent();
			} else {
				// On denial, a dialog is shown whose OK button opens the app's system settings
				// through AppSettingsClickListener.
				Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT)
						.show();
				//bring up an alert dialog here
				showAlertDialog(
						"You need to allow access to Camera",
						new AppSettingsClickListener(this));
			}
			return;
		}
		default: {
			// Request codes other than the camera one go to the default handling.
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("SCANACTIVITY", "SCANACTIVITY+ ***********  .onSaveInstanceState");
		outState.putBoolean("IMAGE_TAKEN", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onScanFinish(Uri scannedImageSrc) {
		// Singletons are fetched on the first call and cached in fields.
		if (scanConfig == null) {
			scanConfig = ScanSettings.getInstance();
		}
		if (scanData == null) {
			scanData = ScanSession.getInstance();
		}
		// Signature requests keep one image at index 0. The list is created with a first entry, or
		// that entry gets the new scanned URI and corner points, and then the result screen opens
		// at position 0.
		if (getRequestCode() == ScanConstants.SIGNATURE_REQUEST_CODE) {
			if (MSBPluginActivity.imageList == null) {
				MSBPluginActivity.imageList = new ArrayList<ImageMetaData>();
				ImageMetaData imgData = new ImageMetaData(
						scanConfig.getPageSize(), scannedImageSrc,
						scanData.getResetUri(), scanData.getFinalImageUri(),
						scanConfig.getOrientation(), scanConfig.getColorMode(),
						scanData.getRotation(), scanData.getPoints());
				MSBPluginActivity.imageList.add(imgData);
			} else {
				ImageMetaData imgData = MSBPluginActivity.imageList.get(0);
				imgData.setScannedImageUri(scannedImageSrc);
				imgData.setPoints(scanData.getPoints());

			}
			onSelectThumbnail(scannedImageSrc, 0);
		} else {
			// Colour mode picks the path: "bw" and "grey", matched case-insensitively, run
			// ProcessImageTask; any other mode keeps the original image as final and opens the
			// thumbnail screen at once.
			if(scanConfig.getColorMode().equalsIgnoreCase("bw")) {
				new ProcessImageTask(ScanConstants.CONVERT_TO_BLACK_WHITE,scannedImageSrc,ScanActivity.this).execute();
			} 
			else if(scanConfig.getColorMode().equalsIgnoreCase("grey")){
				new ProcessImageTask(ScanConstants.CONVERT_TO_GREY,scannedImageSrc,ScanActivity.this).execute();
			}
			else{
				scanData.setFinalImageUri(scanData.getOriginalUri());			
			
			ThumbnailFragment previewFragment = new ThumbnailFragment();
			Bundle data = new Bundle();
			data.putParcelable("scannedResult", scannedImageSrc);
			previewFragment.setArguments(data);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.content,previewFragment);
			fragmentTransaction.addToBackStack(ResultFragment.class
					.toString());
			fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onSelectThumbnail(Uri scannedImageSrc, int position) {

		ResultFragment resultFragment = new ResultFragment();
		Bundle data = new Bundle();
		data.putInt("POSITION", position);
		data.putInt("Request_code", getRequestCode());
		data.putParcelable("scannedResult", scannedImageSrc);

		resultFragment.setArguments(data);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.content, resultFragment);
		fragmentTransaction.addToBackStack(ResultFragment.class
				.toString());
		fragmentTransaction.commit();
	}

	@Override
	public void setSelectedFragment(BackHandlingFragment backHandlingFragment) {

		this.selectedFragment = backHandlingFragment;
	}

	 /**
	  * Converts the scanned image. onPreExecute shows progress and decodes the source into bitmap
	  * on the UI thread, doInBackground converts it, and onPostExecute saves the result and opens
	  * the thumbnail screen.
	  */
	 private class ProcessImageTask extends AsyncTask<Void, Void, Bitmap>{
	 	/**
	 	 * Operation code, source URI, context, and the decoded input bitmap shared between the
	 	 * task's steps.
	 	 */
	 	int operation = 0;
	 	Uri sourceUri = null;
		Context context = null;
	 	Bitmap bitmap = null;
	 	
	 public  ProcessImageTask(int op,Uri uri,Context current){
	 	 operation = op;
	 	sourceUri = uri;
	 	context = current; 
	 }

	 protected Bitmap processImage(Void... params) {
		Bitmap result = null;
		try{
			// Each conversion runs only if decoding produced a bitmap; otherwise result stays
			// null.
			if(operation == ScanConstants.CONVERT_TO_BLACK_WHITE && bitmap != null){
				// Black-and-white conversion is tried only when the bitmap's allocation size
				// passes the memory check; if it does not, an alert is shown and result stays
				// null.
				if(BitmapUtils.checkBitmapFitsInMemory(bitmap.getAllocationByteCount())){
				// The configured threshold is passed for both bradius and threshold_percent.
				result = getBWBitmap(bitmap,scanConfig.getThreshold(),scanConfig.getThreshold());
				} 
				else{
						 	 new MSBAlertUtils(context,null,bitmap,getResources())
			  .showAlert("Out of Memory.Do you want to cancel or continue with ePak compose?");
				}
			}
			if(operation == ScanConstants.CONVERT_TO_GREY && bitmap != null){
				result = getGrayBitmap(bitmap);
			}
		} catch(OutOfMemoryError e){
			// An OutOfMemoryError during conversion is caught and turned into the same alert as a
			// failed memory check, and result stays null.
			new MSBAlertUtils(context,null,bitmap,getResources())
		  .showAlert("Out of Memory.Do you want to cancel or continue with ePak compose?");
			
		}
		catch(Exception e){
			// Other exceptions are reported silently to ACRA, and then a retry warning is shown.
			ACRA.getErrorReporter().handleSilentException(e);
			new MSBAlertUtils(context,null,bitmap,getResources())
			  .showWarning("Error occured.Please try again");
		}
		return result;

	 }
	  
	  @Override
		protected void onPreExecute() {
		super.onPreExecute();
		showProgress("Processing");
		try {
			// Decoding happens here on the UI thread, so bitmap is ready before doInBackground
			// starts; an IOException leaves it null and shows an alert.
			bitmap = BitmapUtils.getBitmap(context, sourceUri);
		} catch (IOException e) {
				new MSBAlertUtils(context,null,null,getResources()).showAlert("Please try again.File not found");
		}
	 }
		  @Override
		  protected Bitmap doInBackground(Void... params) {
		  return processImage(params);
		  }
		  @Override
		  protected void onPostExecute(Bitmap result) {
		  onImageProcessed(result);
		  }

		protected void onImageProcessed(Bitmap result) {
			super.onPostExecute(result);
			if(scanData == null){
			  scanData = ScanSession.getInstance();
			}
			// No result: decoding or conversion failed and its alert is up, holding the source.
			if(result == null){
				dismissProgress();
				return;
			}
			// The converted bitmap is written out and its URI becomes the session's final image,
			// after which both bitmaps are recycled to free their pixel memory.
			Uri finalUri = BitmapUtils.getUri(context, result);	
			scanData.setFinalImageUri(finalUri);
			result.recycle();
			bitmap.recycle();
			bitmap = null; 
			System.gc();			
			ThumbnailFragment previewFragment = new ThumbnailFragment();
			Bundle data = new Bundle();
			// The thumbnail screen gets the source URI, while the converted image's URI is kept in
			// the session.
			data.putParcelable("scannedResult", sourceUri);
			previewFragment.setArguments(data);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.content,previewFragment);
			fragmentTransaction.addToBackStack(ResultFragment.class
					.toString());
			fragmentTransaction.commit();
			// Progress is dismissed on both the success path and the null-result path.
			dismissProgress();
		}		  
	 }		
}
