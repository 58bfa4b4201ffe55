/*
 * Once the frame has been laid out, this fragment loads the picked image from the fragment
 * arguments and fits it into the frame. It places four draggable corner views where the host
 * activity's getPoints found the page. A shared scale and two offsets convert image pixels to view
 * pixels in one direction, and convert back in the other. On scan, the corners are read back into
 * image pixels and warped by the activity. The warped bitmap is written to a Uri and the session
 * is filled with it, the picked Uri and the corners before the listener is told. The cancel button
 * and back press both end in the same alert.
 */
package com.mobile.msb.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.msb.R;
import com.mobile.msb.activity.ScanActivity;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.interfaces.ThumbnailEventListener;
import com.mobile.msb.util.BitmapUtils;
import com.mobile.msb.util.MSBAlertUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The crop screen: shows the picked image with the four page corners that ScanActivity.getPoints
 * finds, lets each corner follow the finger, and warps the chosen quadrilateral to an upright page.
 */
public class BitmapSelectFragment extends BackHandlingFragment {

	/**
	 * Width and height of each corner view in pixels; a corner's position is its top-left, so half
	 * of this is added or removed to reach its centre.
	 */
	private static final int CORNER_SIZE = 48;

	private View rootView;
	private FrameLayout sourceFrame;
	private ImageView sourceImageView;
	private FrameLayout polygonView;
	private ThumbnailEventListener selectListener;
	private Bitmap original;
	/**
	 * Eight floats as x,y pairs in image pixels, corner i at 2i and 2i+1; kept so reset can
	 * restore them, and null until showImage succeeds.
	 */
	private float[] foundPoints;
	private final ImageView[] corners = new ImageView[4];
	// Image pixels to view: view = image * scale + offset.
	private float scale;
	private float offsetX;
	private float offsetY;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ThumbnailEventListener, or this cast throws
		// ClassCastException when the fragment attaches.
		selectListener = (ThumbnailEventListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.scan_fragment_layout, null);
		sourceFrame = rootView.findViewById(R.id.sourceFrame);
		sourceImageView = rootView.findViewById(R.id.sourceImageView);
		polygonView = rootView.findViewById(R.id.polygonView);
		for (int i = 0; i < corners.length; i++) {
			corners[i] = new ImageView(getActivity());
			corners[i].setImageResource(R.drawable.circle);
			corners[i].setOnTouchListener(new CornerTouchListener());
			polygonView.addView(corners[i], new FrameLayout.LayoutParams(CORNER_SIZE, CORNER_SIZE));
		}
		rootView.findViewById(R.id.resetButton).setOnClickListener(new ResetClickListener());
		setupActionBar();
		// The frame has no size before layout, so showImage is posted to run after it; called
		// directly it would read width and height as 0.
		sourceFrame.post(new Runnable() {
			@Override
			public void run() {
				showImage();
			}
		});
		return rootView;
	}

	private void setupActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
		actionBar.setCustomView(view);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) view.findViewById(R.id.title_text)).setText(ScanConstants.SELECT);
		view.findViewById(R.id.scanButton).setOnClickListener(new ScanClickListener());
		view.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private Uri getSelectedUri() {
		return getArguments().getParcelable(ScanConstants.SELECTED_BITMAP);
	}

	/**
	 * Loads the image, fits it in the frame and places the corners where getPoints found them.
	 */
	void showImage() {
		try {
			original = BitmapUtils.getBitmap(getActivity(), getSelectedUri());
		} catch (IOException e) {
			new MSBAlertUtils(getActivity(), null, null, getResources()).showWarning(ScanConstants.IMG_ERROR_MSG);
			return;
		}
		Bitmap shown = BitmapUtils.scaledBitmap(original, sourceFrame.getWidth(), sourceFrame.getHeight());
		sourceImageView.setImageBitmap(shown);
		// Fitting keeps the aspect ratio, so one factor serves both axes; e.g. a 3000 px wide
		// image shown 750 px wide gives 0.25.
		scale = (float) shown.getWidth() / original.getWidth();
		// Assumes the fitted bitmap sits centred in the frame; e.g. frame 800 wide, shown 750 wide
		// gives offsetX 25.
		offsetX = (sourceFrame.getWidth() - shown.getWidth()) / 2f;
		offsetY = (sourceFrame.getHeight() - shown.getHeight()) / 2f;
		foundPoints = ((ScanActivity) getActivity()).getPoints(original);
		placeCorners(foundPoints);
	}

	private void placeCorners(float[] points) {
		for (int i = 0; i < corners.length; i++) {
			// Image x 1000 with scale 0.25 and offset 25 maps to 275 on screen; subtracting 24
			// sets the corner's left edge so its centre lands there.
			corners[i].setX(points[2 * i] * scale + offsetX - CORNER_SIZE / 2f);
			corners[i].setY(points[2 * i + 1] * scale + offsetY - CORNER_SIZE / 2f);
		}
	}

	/**
	 * The corners in the image's own pixels, in the order tl, tr, br, bl.
	 */
	float[] getCornerPoints() {
		float[] points = new float[8];
		for (int i = 0; i < corners.length; i++) {
			// Exact inverse of placeCorners: with left edge 251 this gives (251 + 24 - 25) / 0.25
			// = 1000.
			points[2 * i] = (corners[i].getX() + CORNER_SIZE / 2f - offsetX) / scale;
			points[2 * i + 1] = (corners[i].getY() + CORNER_SIZE / 2f - offsetY) / scale;
		}
		return points;
	}

	@Override
	public boolean onBackPressed() {
		// Always consumes back; the alert, which is given the loaded original, decides what
		// happens next.
		new MSBAlertUtils(getActivity(), null, original, getResources()).showAlert(ScanConstants.MESSAGE_ON_BACK_PRESS);
		return true;
	}

	private class CornerTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View corner, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Event coordinates are relative to the corner view, so adding them and removing
				// half the size puts the corner's centre under the finger.
				corner.setX(corner.getX() + event.getX() - CORNER_SIZE / 2f);
				corner.setY(corner.getY() + event.getY() - CORNER_SIZE / 2f);
			}
			// Returning true for every action, DOWN included, is what keeps MOVE events coming to
			// this corner.
			return true;
		}
	}

	private class ResetClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// foundPoints is still null when loading the image failed, so there is nothing to
			// reset to.
			if (foundPoints != null) {
				placeCorners(foundPoints);
			}
		}
	}

	/**
	 * Warps the chosen corners to an upright page, stores it and hands it to the listener. The
	 * picked image stays as the session's reset image.
	 */
	private class ScanClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// original is null until showImage has loaded an image, so a scan before that, or
			// after a load error, does nothing.
			if (original == null) {
				return;
			}
			float[] p = getCornerPoints();
			Bitmap scanned = ((ScanActivity) getActivity()).getScannedBitmap(original,
					p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
			Uri uri = BitmapUtils.getUri(getActivity(), scanned);
			// The warped bitmap is recycled as soon as getUri returns, so getUri must be finished
			// with it by then.
			scanned.recycle();
			// Corners keyed 0 to 3 in the tl, tr, br, bl order of getCornerPoints, still in image
			// pixels.
			Map<Integer, PointF> points = new HashMap<Integer, PointF>();
			for (int i = 0; i < corners.length; i++) {
				points.put(i, new PointF(p[2 * i], p[2 * i + 1]));
			}
			ScanSession session = ScanSession.getInstance();
			session.setOriginalUri(uri);
			session.setResetUri(getSelectedUri());
			session.setPoints(points);
			selectListener.onScanFinish(uri);
		}
	}
}
