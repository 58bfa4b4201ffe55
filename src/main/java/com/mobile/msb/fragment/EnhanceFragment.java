/*
 * Shows a black-and-white rendering of a scanned page and lets the user tune the conversion
 * threshold with a seek bar. onCreateView reads the ScanSettings singleton and builds the custom
 * action bar, buttons and seek bar. onActivityCreated then decodes the source image, applies the
 * session rotation and starts an EnhanceTask. Each task converts originalBitmap off the UI thread
 * through the host ScanActivity, then swaps the result into enhancedBitmap and posts
 * ShowBitmapRunnable to scale it into previewBitmap. Cancel, back and confirm all release the
 * bitmaps and finish the activity with RESULT_OK, RESULT_FRAGMENT_CODE and the scanned Uri.
 */
package com.mobile.msb.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.msb.R;
import com.mobile.msb.activity.ScanActivity;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.config.ScanSettings;
import com.mobile.msb.constant.ScanConstants;
import com.mobile.msb.seekbar.RangeSeekBar;
import com.mobile.msb.util.BitmapUtils;
import com.mobile.msb.util.MSBAlertUtils;
import com.mobile.msb.view.TouchImageView;

import java.io.IOException;

import org.acra.ACRA;

public class EnhanceFragment extends BackHandlingFragment {

    /**
     * Latest full-size output of an EnhanceTask; once displayBitmap has run it may point at a
     * recycled bitmap, which the isRecycled checks elsewhere skip.
     */
    private Bitmap enhancedBitmap;
    /**
     * Copy of the enhanced image scaled to fit imageFrame; this is what imageView shows.
     */
    private Bitmap previewBitmap;
    private FrameLayout imageFrame;
    private Button scanButton;
    private Button cancelButton;

    /**
     * Holds only the most recently shown dialog, so dismissProgress closes whichever task opened a
     * dialog last.
     */
    private ProgressDialogFragment progressDialog;
    private View rootView;
    /**
     * Decoded and rotated source image; every EnhanceTask reads it, and it is released only when
     * the screen finishes.
     */
    private Bitmap originalBitmap;
    private TouchImageView imageView;
    ScanSettings settings;
    /**
     * Threshold for the next conversion; seek-bar changes set it to an odd value from 9 to 25.
     */
    int threshold;

    RangeSeekBar seekBar;

    /**
     * Needs rootView already inflated, because it also looks up imageFrame, imageView and the seek
     * bar there.
     */
    private void setupActionBar() {
        imageFrame = rootView.findViewById(R.id.imageFrame);
        imageView = rootView.findViewById(R.id.scannedImage);
        ActionBar actionBar = getActivity().getActionBar();
        getActivity().getActionBar().setIcon(null);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(view);
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces every display flag, so only the custom view stays visible.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new CancelClickListener());
        scanButton = view.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new ConfirmClickListener());

        TextView titleText = view.findViewById(R.id.title_text);
        titleText.setText(ScanConstants.ENHANCE);
        setupSeekBar();
    }

    private void setupSeekBar() {
        seekBar = rootView.findViewById(R.id.seekBar);
        seekBar.setOnRangeSeekBarChangeListener(new ThresholdChangeListener(this));
    }


    /**
     * Prefers the session's saved original image, so repeated enhancing starts from unprocessed
     * pixels. On IOException it shows a warning and returns null, and the caller then starts no
     * task.
     */
    private Bitmap loadImage() {
        Uri uri;
        Bitmap bitmap = null;
        ScanSession session = ScanSession.getInstance();
        if (session.getOriginalUri() != null) {
            // Original image exists
            uri = session.getOriginalUri();
        } else {
            // No Original image saved. Use current scanned result.
            uri = getScannedUri();
        }

        try {
            originalBitmap = BitmapUtils.getBitmap(getActivity(), uri);
            // A non-zero session rotation is applied to the decoded image before it becomes
            // originalBitmap.
            if (session.getRotation() != 0) {
                originalBitmap = BitmapUtils.rotateBitmap(originalBitmap,
                        session.getRotation());
            }
            bitmap = originalBitmap;
        } catch (IOException e) {
            MSBAlertUtils msbAlertUtils = new MSBAlertUtils(getActivity(), previewBitmap, originalBitmap, getResources());
            msbAlertUtils.showWarning(ScanConstants.IMG_ERROR_MSG);
        }
        return bitmap;
    }

    /**
     * Needs an arguments bundle holding a Parcelable Uri under SCANNED_RESULT.
     */
    private Uri getScannedUri() {
        return getArguments().getParcelable(ScanConstants.SCANNED_RESULT);
    }


    /**
     * Reached through ShowBitmapRunnable, which is posted to imageFrame, so the frame's width and
     * height are read on the UI thread.
     */
    public void displayBitmap(Bitmap bitmap) {
        try {
            if (BitmapUtils.checkBitmapFitsInMemory(bitmap.getAllocationByteCount())) {
                try {
                    previewBitmap = BitmapUtils.scaledBitmap(bitmap,
                            imageFrame.getWidth(), imageFrame.getHeight());
                } catch (OutOfMemoryError e) { //This will handle out of memory error
                    MSBAlertUtils msbAlertUtils = new MSBAlertUtils(getActivity(), previewBitmap, originalBitmap, getResources());
                    msbAlertUtils.showAlert(ScanConstants.OUT_OF_MEMORY_MSG);
                }
                imageView.setImageBitmap(previewBitmap);
                // The full-size input is freed once its scaled copy is on screen, unless it is
                // originalBitmap, which later tasks still need; in that case it is kept and the
                // out-of-memory alert is shown.
                if (bitmap != originalBitmap) {
                    bitmap.recycle();
                } else {
                    MSBAlertUtils msbAlertUtils = new MSBAlertUtils(getActivity(), previewBitmap, originalBitmap, getResources());
                    msbAlertUtils.showAlert(ScanConstants.OUT_OF_MEMORY_MSG);

                }
                dismissProgress();

            }
        } catch (OutOfMemoryError e) { //This will handle out of memory error
            MSBAlertUtils msbAlertUtils = new MSBAlertUtils(getActivity(), previewBitmap, originalBitmap, getResources());
            msbAlertUtils.showAlert(ScanConstants.OUT_OF_MEMORY_MSG);
        }
    }


    /**
     * The dialog is tagged with the ProgressDialogFragment class string; each call replaces the
     * progressDialog field.
     */
    protected void showProgress(String message) {
        progressDialog = new ProgressDialogFragment(message);
        FragmentManager fm = getFragmentManager();
        progressDialog.show(fm, ProgressDialogFragment.class.toString());
    }

    /**
     * Reads the Uri before releasing the bitmaps, then ends the activity and returns true so the
     * host does no further back handling.
     */
    @Override
    public boolean onBackPressed() {
        Uri uri = getScannedUri();
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (enhancedBitmap != null && !enhancedBitmap.isRecycled()) {
            enhancedBitmap.recycle();
            enhancedBitmap = null;
        }
        Intent data = new Intent();
        data.putExtra(ScanConstants.FRAGMENT_CODE, ScanConstants.RESULT_FRAGMENT_CODE);
        data.putExtra(ScanConstants.URI, uri);
        getActivity().setResult(Activity.RESULT_OK, data);
        System.gc();
        getActivity().finish();
        return true;
    }


    /**
     * dismissAllowingStateLoss lets this run after the activity state has been saved; showProgress
     * must have run first, because progressDialog starts as null.
     */
    protected void dismissProgress() {
        progressDialog.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bitmap bitmap = loadImage();
        // A null or recycled result from loadImage means there is nothing to enhance, so no task
        // starts and the seek bar keeps its layout position.
        if (bitmap != null && !bitmap.isRecycled()) {
            // Takes the threshold saved in ScanSettings. An unset value reads as 0 and gives 15.
            threshold = settings.getThreshold() != 0 ? settings.getThreshold() : 15;
            new EnhanceTask(threshold).execute();
            // Moves the slider to match the threshold, position = (threshold - 7) / 2; for example
            // the fallback 15 gives 4. A value missing from the table leaves the slider where it
            // is.
            switch (threshold) {
                case 9:
                    seekBar.setSelectedMinValue(1);
                    break;
                case 11:
                    seekBar.setSelectedMinValue(2);
                    break;
                case 13:
                    seekBar.setSelectedMinValue(3);
                    break;
                case 15:
                    seekBar.setSelectedMinValue(4);
                    break;
                case 17:
                    seekBar.setSelectedMinValue(5);
                    break;
                case 19:
                    seekBar.setSelectedMinValue(6);
                    break;
                case 21:
                    seekBar.setSelectedMinValue(7);
                    break;
                case 23:
                    seekBar.setSelectedMinValue(8);
                    break;
                case 25:
                    seekBar.setSelectedMinValue(9);
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    /**
     * settings must be assigned before setupActionBar, because the seek-bar listener it installs
     * writes through this field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = ScanSettings.getInstance();
        this.rootView = inflater.inflate(R.layout.enhance_fragment_layout, null);
        setupActionBar();
        return rootView;
    }

    /**
     * Asynchronous task to convert IMAGE to Enhance image
     */
    class EnhanceTask extends AsyncTask<Void, Void, Bitmap> {
        // Owning fragment, used by ShowBitmapRunnable
        final EnhanceFragment fragment = EnhanceFragment.this;
        /**
         * Copied per task, so later slider moves change only new tasks, not one already running.
         */
        int threshold = 0;

        public EnhanceTask(int threshold) {
            this.threshold = threshold;
        }

        /**
         * Uses the threshold as both block size and constant for ScanActivity.getBWBitmap, so the
         * host must be a ScanActivity. Any failure returns null, which onPostExecute treats as
         * leaving the current preview in place.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {

            try {
                if (BitmapUtils.checkBitmapFitsInMemory(originalBitmap.getAllocationByteCount())) {
                    int blockSize = threshold;
                    int constant = threshold;
                    return ((ScanActivity) getActivity()).getBWBitmap(originalBitmap, blockSize, constant);
                } else {
                    MSBAlertUtils msbAlertUtils = new MSBAlertUtils(getActivity(), previewBitmap, originalBitmap, getResources());
                    msbAlertUtils.showAlert(ScanConstants.OUT_OF_MEMORY_MSG);
                }
            } catch (OutOfMemoryError e) {
                MSBAlertUtils msbAlertUtils = new MSBAlertUtils(getActivity(), previewBitmap, originalBitmap, getResources());
                msbAlertUtils.showAlert(ScanConstants.OUT_OF_MEMORY_MSG);
            } catch (Exception e) {
                // ACRA records the exception without crashing the app before the generic warning
                // is shown.
                ACRA.getErrorReporter().handleSilentException(e);
                MSBAlertUtils msbAlertUtils = new MSBAlertUtils(getActivity(), previewBitmap, originalBitmap, getResources());
                msbAlertUtils.showWarning(ScanConstants.ERROR_MSG);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                super.onPostExecute(bitmap);
                // The previous result is freed before it is replaced, unless it is the same object
                // as originalBitmap.
                if (enhancedBitmap != originalBitmap) {
                    if (enhancedBitmap != null && !enhancedBitmap.isRecycled()) {
                        enhancedBitmap.recycle();
                        enhancedBitmap = null;
                        System.gc();
                    }
                }
                // Without a new bitmap the shown preview stays, so it is not recycled.
                if (bitmap != null && previewBitmap != originalBitmap) {
                    if (previewBitmap != null && !previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                        previewBitmap = null;
                        System.gc();
                    }
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Posting to imageFrame defers scaling until the frame can be measured;
                    // enhancedBitmap now owns the new result.
                    imageFrame.post(new ShowBitmapRunnable(this, bitmap));
                    enhancedBitmap = bitmap;
                }
                // Runs on every path that does not throw, including a null result, so the dialog
                // opened in onPreExecute always closes.
                dismissProgress();
            } catch (Exception e) {
                ACRA.getErrorReporter().handleSilentException(e);
                MSBAlertUtils msbAlertUtils = new MSBAlertUtils(getActivity(), previewBitmap, originalBitmap, getResources());
                msbAlertUtils.showWarning(ScanConstants.ERROR_MSG);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(ScanConstants.ENHANCING);
        }
    }

    /**
     * Cancel goes through the same release-and-finish path as the back key.
     */
    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Ends the screen the same way onBackPressed does; the result carries only the scanned Uri,
     * not the enhanced bitmap.
     */
    private class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Uri uri = getScannedUri();
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;

            }
            if (enhancedBitmap != null && !enhancedBitmap.isRecycled()) {
                enhancedBitmap.recycle();
                enhancedBitmap = null;
            }
            Intent data = new Intent();
            data.putExtra(ScanConstants.FRAGMENT_CODE, ScanConstants.RESULT_FRAGMENT_CODE);
            data.putExtra(ScanConstants.URI, uri);
            getActivity().setResult(Activity.RESULT_OK, data);
            System.gc();
            getActivity().finish();

        }


    }
}
