/*
 * Dialog button listener that keeps a reference to its ThumbnailFragment and does nothing when
 * clicked.
 */
package com.mobile.msb.fragment;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final ThumbnailFragment owner;

    DismissListener(ThumbnailFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
