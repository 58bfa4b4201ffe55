/*
 * Shows a scanned page for editing, lets the user change its color mode, page size and rotation,
 * and then hands the result back to the hosting activity. onCreateView inflates the layout, builds
 * the two popover menus and calls initViews. initViews loads the bitmap, restores settings from
 * the ScanSettings singleton or the activity preferences, and posts a runnable that displays the
 * image once the frame is laid out. Color filters and rotations run as AsyncTasks that replace
 * originalBitmap or displayBitmap and post a runnable to the frame. Cancel, scan and enhance each
 * free both bitmaps, set an activity result carrying a URI extra and finish the activity. Shared
 * state lives in the ScanSession and ScanSettings singletons and in MSBPluginActivity.imageList.
 */
package com.mobile.msb.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.msb.R;
import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.activity.ScanActivity;
import com.mobile.msb.asynctask.DeleteImageTask;
import com.mobile.msb.bean.ImageMetaData;
import com.mobile.msb.bean.ListItem;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.config.ScanSettings;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.popover.PopoverMenu;
import com.mobile.msb.util.BitmapUtils;
import com.mobile.msb.util.MSBAlertUtils;
import com.mobile.msb.view.TouchImageView;

import java.io.IOException;

import org.acra.ACRA;

/**
 * The edit screen: config.getColorMode() holds the color mode ("color", "bw", "grey"),
 * config.getPageSize() the page-size title and config.getOrientation() the orientation.
 */
public class ResultFragment extends BackHandlingFragment {
	/**
	 * The inflated result layout. Every findViewById lookup except those in the action bar reads
	 * from it, so it must be set before initViews runs.
	 */
	private View rootView;
	private Button colorButton;
	private Button pageSizeButton;
	private Button scanButton;
	private Button cancelButton;
	private Button rotateButton;
	/**
	 * The visible color and page-size buttons forward their clicks to these dummy buttons, which
	 * anchor the popovers. Each dummy disables itself once its popover is shown, and the next
	 * click on the visible button enables it again.
	 */
	private Button dummyColorButton;
	private Button dummyPageSizeButton;
	/**
	 * Shows displayBitmap. Background tasks clear it before they recycle that bitmap.
	 */
	private TouchImageView scannedImageView;
	/**
	 * Session singleton, fetched lazily by each method that reads it. It holds the original URI,
	 * the rotation and the points, which this screen clears on scan and reset.
	 */
	ScanSession scanState;
	private FrameLayout imageFrame;
	/**
	 * The frame-sized copy currently on screen. Code that recycles it first checks that it is not
	 * the same object as originalBitmap, so the source is never freed by that path.
	 */
	private Bitmap displayBitmap;
	/**
	 * True when the session rotation is none of the three EXIF quarter-turn values. It decides
	 * whether onActivityCreated runs the filter or applyColorMode runs the rotate task.
	 */
	boolean processingEnabled;
	/**
	 * The full-size source decoded at start. Filters read from it, and a rotation under bw or grey
	 * replaces it with the rotated bitmap, so later filter changes start from the turned image.
	 */
	Bitmap originalBitmap;
	private PopoverMenu pageSizePopover;
	private PopoverMenu colorPopover;
	/**
	 * Replaced on every showProcessingDialog call, so dismissProcessingDialog reaches only the
	 * most recently shown dialog.
	 */
	private ProgressDialogFragment processingDialog;
	/**
	 * An EXIF orientation constant taken from the session. applyColorMode uses it as the turn to
	 * apply, and RotateClickListener advances it.
	 */
	private int rotation;

	/**
	 * Page-size titles, identical to the strings stored in config and preferences and compared
	 * case-insensitively there.
	 */
	String[] pageSizeNames=new String[]{
		"A4 (210mm x 297mm)",
		"Letter (8.5\" x 11\")",
		"Legal (8.5\" x 14\")",
		"A3 (297mm x 420mm)",
		"A5 (148mm x 210mm)"

	};
	Integer[] pageSizeIcons= new Integer[]{
			R.drawable.a4,
			R.drawable.letter,
			R.drawable.legal,
			R.drawable.a3,
			R.drawable.a5
	};

	String[] colorModeNames=new String[]{"color","bw","grey","enhance"};

	Integer[] colorModeIcons=new Integer[]{R.drawable.colorbutton,R.drawable.greybutton,R.drawable.bwbutton,R.drawable.enhancebutton};

	private ScanSettings config;
	/**
	 * The item types are what ColorPopoverListener dispatches on: 1 color, 2 bw, 3 grey, 4
	 * enhance. Items are added in the order enhance, bw, grey, color, so a list position differs
	 * from the type, and the listener reads the type through getItem(position).
	 */
	private void setupColorPopover(){
		ListItem colorItem=new ListItem(1,null,getResources().getDrawable(R.drawable.colorbutton));
		ListItem bwItem=new ListItem(2,null,getResources().getDrawable(R.drawable.bwbutton));
		ListItem greyItem=new ListItem(3,null,getResources().getDrawable(R.drawable.greybutton));
		ListItem enhanceItem=new ListItem(4,null,getResources().getDrawable(R.drawable.enhancebutton));
		colorPopover=new PopoverMenu(getActivity(),LinearLayout.VERTICAL);
		colorPopover.addItem(enhanceItem);
		colorPopover.addItem(bwItem);
		colorPopover.addItem(greyItem);
		colorPopover.addItem(colorItem);
		colorPopover.setOnItemClickListener(new ColorPopoverListener());
		colorPopover.setOnDismissListener(new PopupDismissListener(ResultFragment.this));
	}
	/**
	 * Types are 1 A4, 2 A3, 3 A5, 4 Letter, 5 Legal. On click the item title is written into
	 * config, so these titles must stay equal to the ones applyPageSizeIcon and
	 * loadPageSizePreference compare against.
	 */
	private void setupPageSizePopover() {
		ListItem a4Item=new ListItem(1,"A4 (210mm x 297mm)");
		ListItem a3Item=new ListItem(2,"A3 (297mm x 420mm)");
		ListItem a5Item=new ListItem(3,"A5 (148mm x 210mm)");
		ListItem letterItem=new ListItem(4,"Letter (8.5\" x 11\")");
		ListItem legalItem=new ListItem(5,"Legal (8.5\" x 14\")");

		pageSizePopover=new PopoverMenu(getActivity(),LinearLayout.VERTICAL);
		// Page-size items carry only titles, while the color items carry only icons.
		pageSizePopover.setTextOnly(true);
		pageSizePopover.addItem(a4Item);
		pageSizePopover.addItem(a3Item);
		pageSizePopover.addItem(a5Item);
		pageSizePopover.addItem(letterItem);
		pageSizePopover.addItem(legalItem);
		pageSizePopover.setOnItemClickListener(new PageSizePopoverListener());

		pageSizePopover.setOnDismissListener(new PopupDismissAdapter(ResultFragment.this));

	}
	/**
	 * Order matters here. Buttons must be looked up before they are enabled and before the restore
	 * methods set their backgrounds. The bitmap and rotation must be loaded before the display is
	 * scheduled. The posted runnable runs only after this method returns on the UI thread, so the
	 * threshold and orientation defaults set below are already in config by then.
	 */
	private void initViews(){
		// Provisional value. It is set again from the rotation below.
		processingEnabled=false;
		imageFrame=rootView.findViewById(R.id.imageFrame);
		scannedImageView=rootView.findViewById(R.id.scannedImage);
		setupButtonListeners();

		pageSizeButton.setEnabled(true);
		colorButton.setEnabled(true);




		// May be null if the image could not be read. A warning is then shown, and showBitmap
		// later ignores the null.
		originalBitmap=loadImageBitmap();
		rotation=getScanRotation();
		// rotated images are processed later by applyColorMode
		if(rotation==ExifInterface.ORIENTATION_ROTATE_90 || rotation==ExifInterface.ORIENTATION_ROTATE_180 || rotation==ExifInterface.ORIENTATION_ROTATE_270){
			processingEnabled=false;
		}else{
			processingEnabled=true;

		}
		setupActionBar();
		restorePageSizeState();
		restoreColorModeState();
		scheduleImageDisplay();
		loadDefaultThreshold();
		loadDefaultOrientation();
		// For the signature request the page-size, color and rotate controls are hidden, leaving
		// only cancel and scan in the action bar.
		if(getRequestCode() == ScanConstants.SIGNATURE_REQUEST_CODE){
			pageSizeButton.setVisibility(View.GONE);
			colorButton.setVisibility(View.GONE);
			rotateButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Orientation is kept in config. It falls back to the "ORIENTATION" preference,
	 * then to "portrait".
	 */
	private void loadDefaultOrientation() {
		// Guards against being called before onCreateView has fetched the singleton.
		if(config==null){
			config=ScanSettings.getInstance();
		}
		if(config.getOrientation()==null){
			SharedPreferences sharedData=getActivity().getPreferences(Activity.MODE_PRIVATE);
			if(sharedData.getString("ORIENTATION", null)!=null)
				config.setOrientation(sharedData.getString("ORIENTATION", null));
			else
				config.setOrientation("portrait");
		}

	}

	/**
	 * Zero counts as unset at both levels: a config threshold of 0 falls back to the "THRESHOLD"
	 * preference, and a stored or missing 0 there falls back to DEFAULT_THRESHOLD. For example,
	 * config 0 and preference 0 give DEFAULT_THRESHOLD.
	 */
	private void loadDefaultThreshold() {
		if(config==null){
			config=ScanSettings.getInstance();
		}
		if(config.getThreshold()==0){
			SharedPreferences sharedData=getActivity().getPreferences(Activity.MODE_PRIVATE);
			if(sharedData.getInt("THRESHOLD", 0)!=0)
				config.setThreshold(sharedData.getInt("THRESHOLD", 0));
			else
				config.setThreshold(ScanConstants.DEFAULT_THRESHOLD);
		}

	}

	/**
	 * Binds the toolbar buttons from the root layout. It must run before any code that enables
	 * them or sets their backgrounds.
	 */
	private void setupButtonListeners() {
		pageSizeButton=rootView.findViewById(R.id.pageSizeButton);
		pageSizeButton.setOnClickListener(new PageSizeButtonClickListener());
		dummyPageSizeButton=rootView.findViewById(R.id.dummyButton);
		dummyPageSizeButton.setOnClickListener(new DummyPageSizeClickListener());
		colorButton=rootView.findViewById(R.id.colorButton);
		colorButton.setOnClickListener(new ColorButtonClickListener());
		dummyColorButton=rootView.findViewById(R.id.dummyColorButton);
		dummyColorButton.setOnClickListener(new DummyColorClickListener());
		rotateButton=rootView.findViewById(R.id.rotateButton);
		rotateButton.setOnClickListener(new RotateClickListener());
	}

	/**
	 * Swaps the action bar for a custom layout that holds cancel, scan and an "Edit" title.
	 * setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears every other display flag, so the home
	 * icon and the default title stay hidden.
	 */
	private void setupActionBar() {
		ActionBar actionBar=getActivity().getActionBar();
		getActivity().getActionBar().setIcon(null);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		View v=inflater.inflate(R.layout.custom_actionbar, null);
		actionBar.setCustomView(v);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		cancelButton=v.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new CancelClickListener());
		scanButton=v.findViewById(R.id.scanButton);
		scanButton.setOnClickListener(new ScanClickListener());
		TextView titleTextView=v.findViewById(R.id.title_text);
		titleTextView.setText("Edit");
	}


	/**
	 * Posting to the frame defers the work until after layout has been queued. showBitmap scales
	 * to the frame's width and height, which read as zero before layout.
	 */
	private void scheduleImageDisplay() {
		imageFrame.post(new PreviewRefreshRunnable(ResultFragment.this));
	}
	/**
	 * Rotated images (a quarter, half or three-quarter turn) are rotated and filtered by ImageProcessTask. Otherwise only the
	 * "color" mode is shown here, while bw and grey are started from onActivityCreated. A missing
	 * "COLOR_MODE" preference is read as "color" and written into config.
	 */
	final void applyColorMode(){

		if(rotation==ExifInterface.ORIENTATION_ROTATE_90 || rotation==ExifInterface.ORIENTATION_ROTATE_180 || rotation==ExifInterface.ORIENTATION_ROTATE_270){
			processingEnabled=false;
			// The whole session turn is applied to originalBitmap in one step. For example,
			// ROTATE_180 is passed straight to rotateBitmap, instead of two quarter turns.
			ImageProcessTask rotateTask=new ImageProcessTask(rotation,"Processing");
			rotateTask.execute();
		}else{
			processingEnabled=true;
			if(config==null){
				config=ScanSettings.getInstance();
			}
			if(config.getColorMode()!=null){
				if(config.getColorMode().equalsIgnoreCase("color")){
					showBitmap(originalBitmap);
				}
			}else{
				SharedPreferences sharedData=getActivity().getPreferences(Activity.MODE_PRIVATE);
				if(sharedData.getString("COLOR_MODE", "color")!=null){
					if(sharedData.getString("COLOR_MODE", "color").equalsIgnoreCase("color")){
						config.setColorMode("color");
						showBitmap(originalBitmap);
					}
				}

			}
		}

	}
	/**
	 * A page size already in config wins over the stored preference. A title matching none of the
	 * five leaves the button background as it is.
	 */
	private void restorePageSizeState() {
		if(config!=null){
			if(config.getPageSize()!=null)
				applyPageSizeIcon();
			else
				loadPageSizePreference();

		}

	}
	/**
	 * The stored title is matched case-insensitively, and the canonical spelling is written into
	 * config. If the preference is absent or matches nothing, the config page size stays null, and
	 * ScanClickListener later records A4 for the page.
	 */
	private void loadPageSizePreference() {
		SharedPreferences prefs=getActivity().getPreferences(Activity.MODE_PRIVATE);
		if(prefs.getString("PAGE_SIZE", null)!=null){
			if(prefs.getString("PAGE_SIZE", null).equalsIgnoreCase("A4 (210mm x 297mm)")){
				config.setPageSize("A4 (210mm x 297mm)");
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.a4));
			}else if(prefs.getString("PAGE_SIZE", null).equalsIgnoreCase("A3 (297mm x 420mm)")){
				config.setPageSize("A3 (297mm x 420mm)");
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.a3));
			}else if(prefs.getString("PAGE_SIZE", null).equalsIgnoreCase("A5 (148mm x 210mm)")){
				config.setPageSize("A5 (148mm x 210mm)");
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.a5));
			}else if(prefs.getString("PAGE_SIZE", null).equalsIgnoreCase("Letter (8.5\" x 11\")")){
				config.setPageSize("Letter (8.5\" x 11\")");
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.letter));
			}else if(prefs.getString("PAGE_SIZE", null).equalsIgnoreCase("Legal (8.5\" x 14\")")){
				config.setPageSize("Legal (8.5\" x 14\")");
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.legal));
			}
		}
	}

	/**
	 * Caller guarantees config.getPageSize() is non-null. An unknown title changes no background.
	 */
	private void applyPageSizeIcon() {
		if(config.getPageSize().equalsIgnoreCase("A4 (210mm x 297mm)")){
			pageSizeButton.setBackground(getResources().getDrawable(R.drawable.a4));
		}else if(config.getPageSize().equalsIgnoreCase("A3 (297mm x 420mm)")){
			pageSizeButton.setBackground(getResources().getDrawable(R.drawable.a3));
		}else if(config.getPageSize().equalsIgnoreCase("A5 (148mm x 210mm)")){
			pageSizeButton.setBackground(getResources().getDrawable(R.drawable.a5));
		}else if(config.getPageSize().equalsIgnoreCase("Letter (8.5\" x 11\")")){
			pageSizeButton.setBackground(getResources().getDrawable(R.drawable.letter));
		}else if(config.getPageSize().equalsIgnoreCase("Legal (8.5\" x 14\")")){
			pageSizeButton.setBackground(getResources().getDrawable(R.drawable.legal));
		}
	}
	/**
	 * A config color mode wins over the preference. Nothing is done when config itself is null.
	 */
	private void restoreColorModeState() {
		if(config!=null){
			if(config.getColorMode()!=null){
				applyColorModeIcon();
			}
			else
				loadColorModePreference();
		}

	}
	/**
	 * Only color, grey and bw are recognised. A missing or other stored value leaves the config
	 * color mode null and the button background unchanged.
	 */
	private void loadColorModePreference() {
		SharedPreferences prefs=getActivity().getPreferences(Activity.MODE_PRIVATE);
		if(prefs.getString("COLOR_MODE", null)!=null){
			if(prefs.getString("COLOR_MODE", null).equalsIgnoreCase("color")){
				config.setColorMode("color");
				colorButton.setBackground(getResources().getDrawable(R.drawable.colorbutton));
			}else if(prefs.getString("COLOR_MODE", null).equalsIgnoreCase("grey")){

				config.setColorMode("grey");
				colorButton.setBackground(getResources().getDrawable(R.drawable.greybutton));
			}else if(prefs.getString("COLOR_MODE", null).equalsIgnoreCase("bw")){

				config.setColorMode("bw");
				colorButton.setBackground(getResources().getDrawable(R.drawable.bwbutton));
			}
		}

	}
	/**
	 * Caller guarantees a non-null color mode. Any other value, such as "enhance", leaves the icon
	 * as it is.
	 */
	private void applyColorModeIcon() {
		if(config.getColorMode().equalsIgnoreCase("color")){
			colorButton.setBackground(getResources().getDrawable(R.drawable.colorbutton));
		}else if(config.getColorMode().equalsIgnoreCase("bw")){
			colorButton.setBackground(getResources().getDrawable(R.drawable.bwbutton));
		}else if(config.getColorMode().equalsIgnoreCase("grey")){
			colorButton.setBackground(getResources().getDrawable(R.drawable.greybutton));
		}
	}

	/**
	 * The session's original URI is preferred over the "scannedResult" argument. An IOException
	 * shows a warning and returns null instead of throwing.
	 */
	final Bitmap loadImageBitmap(){
		Bitmap bitmap=null;
		if(scanState==null)
			scanState=ScanSession.getInstance();
		Uri currentUri=null;
		if(scanState.getOriginalUri()!=null)
			currentUri=scanState.getOriginalUri();
		else
			currentUri=getScannedResultUri();
		try {
			bitmap=BitmapUtils.getBitmap(getActivity(), currentUri);
		} catch (IOException e) {
			// At this point both bitmaps are usually still null, so the alert is built without
			// them.
			MSBAlertUtils err=new MSBAlertUtils(getActivity(),displayBitmap,originalBitmap,getResources());
			err.showWarning("Please try again.Couldn't get the Image to display");

		}
		return bitmap;
	}

	/**
	 * Lazily fetches the session, like every other reader of scanState.
	 */
	private int getScanRotation() {
		if(scanState==null)
			scanState=ScanSession.getInstance();

		return scanState.getRotation();
	}

	private Uri getScannedResultUri() {
		// Read from the fragment arguments. A missing key yields null.
		return getArguments().getParcelable("scannedResult");

	}
	private int getPosition() {
		// Index into MSBPluginActivity.imageList for the page being edited. A missing key reads as
		// 0.
		return getArguments().getInt("POSITION");
	}
	private int getShowAlertFlag() {
		// Compared against ScanConstants.FLAG_ON. A missing key reads as 0.
		return getArguments().getInt("SHOW_ALERT");
	}
	private int getRequestCode(){
		// A missing key means a normal scan request, never the signature one.
		return getArguments().getInt("Request_code",ScanConstants.SCAN_ACTIVITY_REQUEST_CODE);
	}



	/**
	 * Walks every listed image. If its final URI exists and differs from the scanned one,
	 * DeleteImageTask runs on both the scanned and the reset URIs. Otherwise the final URI is set
	 * to the scanned one and only the reset URI is passed to DeleteImageTask. For example, final B
	 * and scanned A give tasks on A and on reset, while final A and scanned A give a task on reset
	 * only.
	 */
	private void resetImageState() {
		for(ImageMetaData image : MSBPluginActivity.imageList){
			if(image.getFinalImageUri()!=null){
				if(!image.getFinalImageUri().equals(image.getScannedImageUri())){
					DeleteImageTask deleteFinalUri=new DeleteImageTask(getActivity(),image.getScannedImageUri(),false);
					deleteFinalUri.execute();
					DeleteImageTask deleteResetUri=new DeleteImageTask(getActivity(),image.getResetImageUri(),false);
					deleteResetUri.execute();
				}else{
					image.setFinalImageUri(image.getScannedImageUri());
					DeleteImageTask deleteResetUri=new DeleteImageTask(getActivity(),image.getResetImageUri(),false);
					deleteResetUri.execute();
				}
			}else{
				image.setFinalImageUri(image.getScannedImageUri());
				DeleteImageTask deleteResetUri=new DeleteImageTask(getActivity(),image.getResetImageUri(),false);
				deleteResetUri.execute();
			}


		}
		if(scanState==null){
			scanState=ScanSession.getInstance();
		}
		// Points are cleared so the next screen starts without them.
		scanState.setPoints(null);
		SharedPreferences prefs=getActivity().getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.remove("CAMERA_FLAG");
		// commit writes synchronously, so the flag is gone before the activity finishes.
		editor.commit();
	}

	/**
	 * The bitmap passed in is recycled after scaling unless it is originalBitmap, which is kept as
	 * the source for later filtering and rotation. A null bitmap, from a failed load or filter
	 * whose warning is already up, changes nothing. The processing dialog is dismissed on every
	 * path, including the out-of-memory alerts.
	 */
	public void showBitmap(Bitmap bitmap){
		if(bitmap==null){
			dismissProcessingDialog();
			return;
		}
		// Checks the full allocation size of the incoming bitmap before allocating the scaled
		// copy.
		if(BitmapUtils.checkBitmapFitsInMemory(bitmap.getAllocationByteCount())){
			try{
				displayBitmap= BitmapUtils.scaledBitmap(bitmap, imageFrame.getWidth(),imageFrame.getHeight());
			}catch (OutOfMemoryError e) {
				Log.e("ResultFragment : ", e.getStackTrace().toString());
				MSBAlertUtils err=new MSBAlertUtils(getActivity(),displayBitmap,originalBitmap,getResources());
				err.showAlert("Out of Memory.Do you want to cancel or continue with ePak compose?");
			}
			// If scaling threw, displayBitmap keeps its previous value and that is what gets
			// shown.
			scannedImageView.setImageBitmap(displayBitmap);
			if(bitmap!= originalBitmap)
				bitmap.recycle();
		}else{
			MSBAlertUtils err=new MSBAlertUtils(getActivity(),displayBitmap,originalBitmap,getResources());
			err.showAlert("Out of Memory.Do you want to cancel or continue with ePak compose?");
		}
		dismissProcessingDialog();
	}

	/**
	 * Creates a new dialog on each call, tagged with the class name.
	 */
	protected void showProcessingDialog(String message) {
		processingDialog = new ProgressDialogFragment(message);
		FragmentManager manager = getFragmentManager();
		processingDialog.show(manager, ProgressDialogFragment.class.toString());
	}

	@Override
	public boolean onBackPressed() {
		// When the session has no original URI, the original bitmap is written out to get one.
		// That must happen before it is recycled below.
		Uri currentUri=null;
		if(scanState==null)
			scanState=ScanSession.getInstance();
		if(scanState.getOriginalUri()==null)
			currentUri=BitmapUtils.getUri(getActivity(),originalBitmap);
		else
			currentUri=scanState.getOriginalUri();
		if(originalBitmap!=null && !originalBitmap.isRecycled()){
			originalBitmap.recycle();
			originalBitmap=null;
			System.gc();
		}

		// Both bitmaps are freed before finishing so the activity does not leave large allocations
		// behind. Returning true tells the caller the back press was handled.
		if(displayBitmap!=null&& !displayBitmap.isRecycled()){
			displayBitmap.recycle();
			displayBitmap=null;
			System.gc();
		}

		Intent returnIntent=new Intent();
		int requestCode = getRequestCode();
		// The signature request goes back to the crop screen and echoes the request code. Every
		// other caller goes back to the page list.
		if(requestCode == ScanConstants.SIGNATURE_REQUEST_CODE){
			returnIntent.putExtra("FRAGMENT_CODE",ScanConstants.SCAN_FRAGMENT_CODE);
			returnIntent.putExtra("Request_code",requestCode);
		}else{
			returnIntent.putExtra("FRAGMENT_CODE",ScanConstants.THUMBNAIL_FRAGMENT_CODE);
		}
		// currentUri may be null if there was no original URI and originalBitmap was never loaded.
		returnIntent.putExtra("URI",currentUri);
		getActivity().setResult(Activity.RESULT_OK,returnIntent);
		System.gc();
		getActivity().finish();
		return true;

	}
	/**
	 * dismissAllowingStateLoss lets this run from async callbacks after state has been saved. It
	 * relies on showProcessingDialog having run at least once, which onCreateView ensures.
	 */
	protected void dismissProcessingDialog() {
		processingDialog.dismissAllowingStateLoss();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so processingEnabled and the bitmaps have already been set by
		// initViews.
		super.onActivityCreated(savedInstanceState);
		// processingEnabled is true only for unrotated images, so this filter pass and the rotate
		// task in applyColorMode never both run. The conversion codes match the color popover's
		// item types for bw and grey.
		if(processingEnabled){

			config=ScanSettings.getInstance();

			if(config.getColorMode()!=null && config.getColorMode().equalsIgnoreCase("bw")){
				ColorFilterTask bwTask=new ColorFilterTask(ScanConstants.CONVERT_TO_BLACK_WHITE);
				bwTask.execute();
			}else if(config.getColorMode()!=null && config.getColorMode().equalsIgnoreCase("grey")){
				ColorFilterTask greyTask=new ColorFilterTask(ScanConstants.CONVERT_TO_GREY);
				greyTask.execute();
			}


		}
		// The caller can ask for the continue-or-cancel alert to be shown as soon as the screen
		// opens.
		if(getShowAlertFlag()==ScanConstants.FLAG_ON){
			MSBAlertUtils err=new MSBAlertUtils(getActivity(),displayBitmap,originalBitmap,getResources());
			err.showAlert("Do you want to cancel or continue with ePak compose?");
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// config is fetched first because initViews and the restore methods read it without
		// fetching.
		config=ScanSettings.getInstance();
		// Inflated with no parent, so layout params come from the fragment container only when it
		// is attached.
		rootView=inflater.inflate(R.layout.result_layout, null);
		setupPageSizePopover();
		setupColorPopover();
		// The dialog covers the synchronous work in initViews and is dismissed right after it.
		showProcessingDialog("Processing");

		initViews();
		dismissProcessingDialog();

		return rootView;

	}

	private class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancel behaves exactly like the back key.
			ResultFragment.this.onBackPressed();
		}
	}
	private class ScanClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(scanState==null)
				scanState=ScanSession.getInstance();
			Uri uri;
			scanState.setPoints(null);
			Intent returnIntent=new Intent();

			if(displayBitmap!=null){
				Log.i("FINAL_IMAGE_DENSITY", Integer.toString(displayBitmap.getDensity()));
				displayBitmap.getDensity();
				Log.i("DENSITY_CHANGED", Integer.toString(displayBitmap.getDensity()));
			}
			 // The frame-sized displayBitmap is written out as the final image when it is still
			 // alive. Otherwise the scanned argument URI is used unchanged.
			 if(displayBitmap!=null&&!displayBitmap.isRecycled()){
				 uri=BitmapUtils.getUri(getActivity(),displayBitmap);
			 }else{
				 uri=getScannedResultUri();
			 }

			 // Freeing both bitmaps must come after the getUri call above, which reads
			 // displayBitmap.
			 if(displayBitmap!=null && !displayBitmap.isRecycled()){
				 displayBitmap.recycle();
				 displayBitmap=null;
				 System.gc();
			 }
			 if(originalBitmap!=null && !originalBitmap.isRecycled()){
				 originalBitmap.recycle();
				 originalBitmap=null;
				 System.gc();
			 }
			 returnIntent.putExtra("URI",uri);
			 // Writes the edit result into the shared list entry selected by the POSITION
			 // argument.
			 int pos=getPosition();
			 MSBPluginActivity.imageList.get(pos).setFinalImageUri(uri);
			 MSBPluginActivity.imageList.get(pos).setRotation(scanState.getRotation());
			 // Missing settings get defaults: A4 page size, "Automatic" document mode and "color"
			 // color mode.
			 if(config.getPageSize()!=null){
				 MSBPluginActivity.imageList.get(pos).setPageSize(config.getPageSize());
			 }else{
				 MSBPluginActivity.imageList.get(pos).setPageSize("A4 (210mm x 297mm)");
			 }
			 if(config.getOrientation()!=null){
				 MSBPluginActivity.imageList.get(pos).setDocMode(config.getOrientation());
			 }else{
				 MSBPluginActivity.imageList.get(pos).setDocMode("Automatic");
			 }
			 if(config.getColorMode()!=null){
				 MSBPluginActivity.imageList.get(pos).setColorMode(config.getColorMode());
			 }else{
				 MSBPluginActivity.imageList.get(pos).setColorMode("color");
			 }
			 MSBPluginActivity.imageList.get(pos).setRotation(scanState.getRotation());
			 // The session is cleared so the next page starts with no original URI, no final or
			 // reset URI and no rotation.
			 scanState.setOriginalUri(null);
			 scanState.setFinalImageUri(null);
			 scanState.setResetUri(null);
			 scanState.setRotation(0);
			 // For the signature request, all listed images are finalised and the caller is told to
			 // stop the plugin, with no fragment code. Otherwise the page list's code is returned.
			 if(getRequestCode() == ScanConstants.SIGNATURE_REQUEST_CODE){
				 resetImageState();
				 returnIntent.putExtra("STOP_PLUGIN",true);
			 }else{
				 returnIntent.putExtra("FRAGMENT_CODE",ScanConstants.THUMBNAIL_FRAGMENT_CODE);
				 returnIntent.putExtra("URI",uri);
			 }
			 getActivity().setResult(Activity.RESULT_OK,returnIntent);
			 System.gc();
			 getActivity().finish();
		}

	}
	private class RotateClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {

			//get current rotation and add 90 degree to current rotation and set it back
			if(scanState==null)
				scanState=ScanSession.getInstance();
			// The session rotation turns a quarter at each click, as an EXIF orientation: 0, 90,
			// 180, 270, then 0 again. Any value outside the cycle resets to 0.
			rotation=scanState.getRotation();
			if(rotation==0){
				rotation=ExifInterface.ORIENTATION_ROTATE_90;
			}else if(rotation ==ExifInterface.ORIENTATION_ROTATE_90){
				rotation=ExifInterface.ORIENTATION_ROTATE_180;
			}else if(rotation==ExifInterface.ORIENTATION_ROTATE_180){
				rotation=ExifInterface.ORIENTATION_ROTATE_270;
			}else{
				rotation=0;
			}
			scanState.setRotation(rotation);
			// Without a live original bitmap, only the session rotation changes and nothing is
			// redrawn.
			if(originalBitmap!=null && !originalBitmap.isRecycled()){
				// A fixed quarter turn is passed on every click, not the cumulative value kept in
				// the session. Each click therefore adds one step to whatever bitmap is currently
				// held.
				ImageProcessTask imgRotateProcess=new ImageProcessTask(ExifInterface.ORIENTATION_ROTATE_90,"Rotating");
				imgRotateProcess.execute();
			}

		}
	}

	/**
	 * Rotates originalBitmap by the given step off the UI thread and, for bw or grey, re-applies
	 * the filter. A null config.getColorMode() counts as color.
	 */
	class ImageProcessTask extends AsyncTask<Void, String, Bitmap>{
		final ResultFragment resultFragment = ResultFragment.this;
		/**
		 * The turn to apply in this run: the full session value from applyColorMode, or a single
		 * quarter turn from a rotate click.
		 */
		int rotation;
		String statusMessage;
		/**
		 * Tells onPostExecute whether the rotated bitmap became the new original (a filter ran) or
		 * is a separate result.
		 */
		boolean colorApplied;
		public ImageProcessTask(int rotation, String statusMessage){
			this.rotation=rotation;
			this.statusMessage=statusMessage;
			colorApplied=false;
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap;
			// Frees the previous frame copy before allocating the rotated bitmap to lower peak
			// memory.
			if(displayBitmap!=null && !displayBitmap.isRecycled() && displayBitmap!=originalBitmap){
				displayBitmap.recycle();
				displayBitmap=null;
				System.gc();
			}
			if(scanState==null)
				scanState=ScanSession.getInstance();
			// Comparing from the literal side treats a null color mode as no match, which falls
			// through to the plain rotation.
			if("bw".equalsIgnoreCase(config.getColorMode())){
				originalBitmap=BitmapUtils.rotateBitmap(originalBitmap, rotation);
				colorApplied=true;
				// The threshold is passed for both threshold parameters. For example, a threshold
				// of T calls getBWBitmap(original, T, T).
				bitmap=((ScanActivity)getActivity()).getBWBitmap(originalBitmap, config.getThreshold(), config.getThreshold());
			}else if("grey".equalsIgnoreCase(config.getColorMode())){
				originalBitmap=BitmapUtils.rotateBitmap(originalBitmap, rotation);
				colorApplied=true;
				bitmap=((ScanActivity)getActivity()).getGrayBitmap(originalBitmap);
			}else{
				colorApplied=false;
				// Under color the rotated bitmap is a separate object, and originalBitmap is
				// recycled in onPostExecute.
				bitmap=BitmapUtils.rotateBitmap(originalBitmap, rotation);
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A filtered result is posted for display as it is. Otherwise the old original is
			// freed first and the rotated result goes to BitmapAssignRunnable.
			if(colorApplied){
				imageFrame.post(new BitmapDisplayRunnable(this, result));
			}else{
				if(originalBitmap!=null && !originalBitmap.isRecycled()){
					originalBitmap.recycle();
					originalBitmap=null;
					System.gc();
				}
				imageFrame.post(new BitmapAssignRunnable(this, result));
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// doInBackground recycles displayBitmap, so the view lets go of it first.
			scannedImageView.setImageBitmap(null);
			// The dialog opened here is not dismissed in onPostExecute. showBitmap dismisses it
			// when the image is shown.
			showProcessingDialog(statusMessage);
		}

	}
	/**
	 * Re-enables the dummy anchor and clicks it, so each tap on the visible button opens the color
	 * popover.
	 */
	private class ColorButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			dummyColorButton.setEnabled(true);
			dummyColorButton.performClick();
		}

	}
	private class DummyColorClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Shown at the dummy view, then the dummy is disabled until the visible button is
			// tapped again.
			colorPopover.setAnimStyle(PopoverMenu.ANIM_GROW_FROM_CENTER);
			colorPopover.show(v);
			dummyColorButton.setEnabled(false);

		}

	}


	/**
	 * Same forwarding as the color button, applied to the page-size popover.
	 */
	private class PageSizeButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			dummyPageSizeButton.setEnabled(true);
			dummyPageSizeButton.performClick();
		}
	}
	private class DummyPageSizeClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			pageSizePopover.setAnimStyle(PopoverMenu.ANIM_GROW_FROM_CENTER);
			pageSizePopover.show(v);
			dummyPageSizeButton.setEnabled(false);
		}
	}

	class ColorPopoverListener implements PopoverMenu.OnItemClickListener{
		final ResultFragment resultFragment = ResultFragment.this;
		private ColorPopoverListener() {}

		@Override
		public void onItemClick(PopoverMenu popover, int position,
				int actionId) {
			// Dispatches on the item type, not on the list position, because the popover order
			// differs from the type numbering.
			ListItem item=popover.getItem(position);
			if(item.getItemType()==1){
				// Color mode needs no filter, so the unfiltered image is redisplayed through a
				// posted runnable.
				imageFrame.post(new ImageDisplayRunnable(ColorPopoverListener.this));
				config.setColorMode("color");
				colorButton.setBackground(getResources().getDrawable(R.drawable.colorbutton));
			}else if(item.getItemType()==2){
				config.setColorMode("bw");
				colorButton.setBackground(getResources().getDrawable(R.drawable.bwbutton));
				// The item type is passed as the conversion code: type 2 equals
				// CONVERT_TO_BLACK_WHITE and type 3 equals CONVERT_TO_GREY.
				ColorFilterTask bwTask=new ColorFilterTask(item.getItemType());
				bwTask.execute();

			}else if(item.getItemType()==3){
				config.setColorMode("grey");
				colorButton.setBackground(getResources().getDrawable(R.drawable.greybutton));
				ColorFilterTask greyTask=new ColorFilterTask(item.getItemType());
				greyTask.execute();
			}else if(item.getItemType()==4){
				// Enhance leaves this screen. It resolves the unedited image URI the same way
				// loadImageBitmap does, frees both bitmaps, stores bw in config, disables the
				// controls and finishes with ENHANCE_FRAGMENT_CODE.
				colorButton.setBackground(getResources().getDrawable(R.drawable.enhancebutton));
				if(scanState==null)
					scanState=ScanSession.getInstance();
				Uri currentUri;
				if(scanState.getOriginalUri()!=null)
					currentUri=scanState.getOriginalUri();
				else
					currentUri=getScannedResultUri();
				if(originalBitmap!=null && !originalBitmap.isRecycled()){
					originalBitmap.recycle();
					originalBitmap=null;
					System.gc();
				}

				if(displayBitmap!=null && !displayBitmap.isRecycled()){
					displayBitmap.recycle();
					displayBitmap=null;
					System.gc();
				}
				config.setColorMode("bw");
				pageSizeButton.setEnabled(false);
				colorButton.setEnabled(false);
				Intent returnIntent=new Intent();
				returnIntent.putExtra("FRAGMENT_CODE",ScanConstants.ENHANCE_FRAGMENT_CODE);
				returnIntent.putExtra("URI",currentUri);
				getActivity().setResult(Activity.RESULT_OK,returnIntent);
				System.gc();
				getActivity().finish();
			}

		}
	}

	/**
	 * colorMode uses the popover item types: CONVERT_TO_BLACK_WHITE (2) runs the bw filter,
	 * CONVERT_TO_GREY (3) the grey filter. Any other value yields null. Null is also returned when the memory check or the filter fails,
	 * and that null is still posted to BitmapSelectRunnable.
	 */
	class ColorFilterTask extends AsyncTask<Void, String, Bitmap>{
		final ResultFragment resultFragment = ResultFragment.this;
		/**
		 * Holds a popover item type or a ScanConstants conversion code; both numbering schemes
		 * agree for bw and grey.
		 */
		int colorMode=0;
		public ColorFilterTask(int colorModeIndex){
			this.colorMode=colorModeIndex;
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap=null;
			try{
				if(colorMode==ScanConstants.CONVERT_TO_BLACK_WHITE){
					// Frees the previous frame copy before the filter allocates its result.
					if(displayBitmap!=null && !displayBitmap.isRecycled() && displayBitmap!=originalBitmap){
						displayBitmap.recycle();
						displayBitmap=null;
						System.gc();
					}
					// The memory check runs only for bw. On failure the alert is shown and bitmap
					// stays null.
					if(BitmapUtils.checkBitmapFitsInMemory(originalBitmap.getAllocationByteCount())){
						bitmap= ((ScanActivity)getActivity()).getBWBitmap(originalBitmap, config.getThreshold(), config.getThreshold());
					}else{
						MSBAlertUtils err=new MSBAlertUtils(getActivity(),displayBitmap,originalBitmap,getResources());
						err.showAlert("Out of Memory.Do you want to cancel or continue with ePak compose?");

					}		
				}
				// A separate if rather than an else: a single code matches at most one of the two
				// branches.
				if(colorMode==ScanConstants.CONVERT_TO_GREY){
					if(displayBitmap!=null && !displayBitmap.isRecycled() && displayBitmap!=originalBitmap){
						displayBitmap.recycle();
						displayBitmap=null;
						System.gc();
					}
					bitmap= ((ScanActivity)getActivity()).getGrayBitmap(originalBitmap);
				}
			}catch(OutOfMemoryError e){
				MSBAlertUtils err=new MSBAlertUtils(getActivity(),displayBitmap,originalBitmap,getResources());
				err.showAlert("Out of Memory.Do you want to cancel or continue with ePak compose?");
			}catch (Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
				MSBAlertUtils err=new MSBAlertUtils(getActivity(),displayBitmap,originalBitmap,getResources());
				err.showWarning("Error occured.Please try again");
			}

			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			try{
				super.onPostExecute(result);
				// Repeats the release in case displayBitmap was reassigned while the filter ran.
				if(displayBitmap!=null && !displayBitmap.isRecycled() && displayBitmap!=originalBitmap){
					displayBitmap.recycle();
					displayBitmap=null;
					System.gc();
				}
				// The result is posted to the frame for display, and the dialog is dismissed here
				// rather than in showBitmap.
				imageFrame.post(new BitmapSelectRunnable(this,result));
				dismissProcessingDialog();
			}catch (Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
				MSBAlertUtils err=new MSBAlertUtils(getActivity(),displayBitmap,originalBitmap,getResources());
				err.showWarning("Error occured.Please try again");
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// displayBitmap is recycled before the result is shown, so the view lets go of it first.
			scannedImageView.setImageBitmap(null);
			showProcessingDialog("Processing");
		}

	}
	/**
	 * Stores the chosen title in config and picks the button icon by item type. Types outside 1 to
	 * 5 change only config.
	 */
	private class PageSizePopoverListener implements PopoverMenu.OnItemClickListener{

		@Override
		public void onItemClick(PopoverMenu popover, int position,
				int actionId) {
			ListItem item=popover.getItem(position);
			config.setPageSize(item.getTitle());
			if(item.getItemType()==1){
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.a4));
			}else if(item.getItemType()==2){
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.a3));
			}else if(item.getItemType()==3){
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.a5));
			}else if(item.getItemType()==4){
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.letter));
			}else if(item.getItemType()==5){
				pageSizeButton.setBackground(getResources().getDrawable(R.drawable.legal));
			}

		}
	}
}
