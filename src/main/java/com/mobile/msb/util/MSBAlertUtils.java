/*
 * Shows blocking dialogs for an Activity and holds the two ways of leaving it. showAlert has
 * Continue and Cancel; showWarning has only Continue. The dialogs pass this object to
 * AlertButtonListener and WarningButtonListener, which receive the button clicks. discardAndFinish
 * and stopPluginAndFinish both queue deletion of the session's original and reset images, recycle
 * the held bitmaps, and clear session fields. They then set RESULT_OK with a flag extra and finish
 * the Activity. The context must be an Activity, since both finish paths cast it.
 */
package com.mobile.msb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.mobile.msb.R;
import com.mobile.msb.asynctask.DeleteImageTask;
import com.mobile.msb.bean.ScanSession;

public class MSBAlertUtils {

    Resources resources;

    Context context;

    /**
     * Recycled by both finish methods, so the caller must not use these bitmaps afterwards.
     */
    Bitmap thumbnailBitmap, photoBitmap;


    public MSBAlertUtils(Context context, Bitmap thumbnailBitmap, Bitmap photoBitmap, Resources res) {
        this.context = context;
        this.thumbnailBitmap = thumbnailBitmap;
        this.photoBitmap = photoBitmap;
        this.resources = res;
    }

    /**
     * A null session falls back to the singleton. Deletions run as background tasks, so the
     * Activity may finish before they complete.
     */
    final void discardAndFinish(ScanSession session) {
        if (null == session)
            session = ScanSession.getInstance();
        if (session.getOriginalUri() != null) {
            new DeleteImageTask(context, session.getOriginalUri(), false).execute();
        }
        if (session.getResetUri() != null) {
            new DeleteImageTask(context, session.getResetUri(), false).execute();
        }
        if (null != photoBitmap && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        if (null != thumbnailBitmap && !thumbnailBitmap.isRecycled()) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
        session.setOriginalUri(null);
        session.setResetUri(null);
        session.setRotation(0);
        // Only this path clears the stored points; stopPluginAndFinish leaves them.
        session.setPoints(null);
        Intent data = new Intent();
        // The Activity's result carries DISCARD_OPT set to true.
        data.putExtra("DISCARD_OPT", true);
        ((Activity) context).setResult(Activity.RESULT_OK, data);
        System.gc();
        ((Activity) context).finish();
    }

    final void stopPluginAndFinish(ScanSession session) {
        if (null == session)
            session = ScanSession.getInstance();
        if (session.getOriginalUri() != null) {
            new DeleteImageTask(context, session.getOriginalUri(), false).execute();
        }
        if (session.getResetUri() != null) {
            new DeleteImageTask(context, session.getResetUri(), false).execute();
        }
        if (null != photoBitmap && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        if (null != thumbnailBitmap && !thumbnailBitmap.isRecycled()) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
        Intent data = new Intent();
        // The Activity's result carries STOP_PLUGIN set to true.
        data.putExtra("STOP_PLUGIN", true);
        // getPreferences reads the Activity's own private file; commit writes synchronously, so
        // the flag is gone before finish.
        SharedPreferences prefs = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("CAMERA_FLAG");
        edit.commit();
        ((Activity) context).setResult(Activity.RESULT_OK, data);
        session.setOriginalUri(null);
        session.setResetUri(null);
        session.setRotation(0);
        System.gc();
        ((Activity) context).finish();
    }

    public void showAlert(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Called from a background task: the dialog is built on the main thread instead.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showAlert(message);
                }
            });
            return;
        }
        // One listener instance serves both buttons.
        AlertButtonListener positiveButtonListener = new AlertButtonListener(this);
        AlertDialog alert = new AlertDialog.Builder(this.context)
                .setMessage(message)
                .setPositiveButton("Continue", positiveButtonListener)
                .setNegativeButton("Cancel", positiveButtonListener).show();
        // getButton returns buttons only after show(), so styling comes after the dialog is shown.
        final Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (null != positiveButton) {
            positiveButton.setBackgroundColor(resources.getColor(R.color.alertPosButton));
        }
        final Button negButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (null != negButton) {
            negButton.setBackgroundColor(resources.getColor(R.color.alertNegButton));
        }
        // Touches outside no longer dismiss the dialog, but the back key still can, since
        // setCancelable isn't called.
        alert.setCanceledOnTouchOutside(false);
    }

    /**
     * Same main-thread reposting as showAlert, with a single Continue button.
     */
    public void showWarning(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showWarning(message);
                }
            });
            return;
        }
        WarningButtonListener positiveButtonListener = new WarningButtonListener(this);
        AlertDialog alert = new AlertDialog.Builder(this.context)
                .setMessage(message)
                .setPositiveButton("Continue", positiveButtonListener).show();
        final Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (null != positiveButton) {
            positiveButton.setBackgroundColor(resources.getColor(R.color.alertPosButton));
        }
        alert.setCanceledOnTouchOutside(false);
    }
}
