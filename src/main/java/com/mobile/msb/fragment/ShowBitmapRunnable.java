/*
 * Runnable posted to the image frame that hands one enhanced bitmap to the owning
 * EnhanceFragment's displayBitmap on the UI thread.
 */
package com.mobile.msb.fragment;

import android.graphics.Bitmap;

class ShowBitmapRunnable implements Runnable {
    final EnhanceFragment.EnhanceTask task;
    final Bitmap bitmap;

    ShowBitmapRunnable(EnhanceFragment.EnhanceTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.task.fragment.displayBitmap(bitmap);
    }
}
