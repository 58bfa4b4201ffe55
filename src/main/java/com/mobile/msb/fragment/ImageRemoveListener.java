/*
 * Removes one page from the thumbnail list. It starts a background delete for each of the page's
 * final, scanned and reset image URIs that is set, then drops the item from the fragment's adapter
 * and clears the list's check state at that position.
 */
package com.mobile.msb.fragment;

import com.mobile.msb.asynctask.DeleteImageTask;
import com.mobile.msb.bean.ImageMetaData;
import com.msb.mobile.ext.drag.DragSortListView;

class ImageRemoveListener implements DragSortListView.RemoveListener {

  final ThumbnailFragment owner;

  ImageRemoveListener(ThumbnailFragment owner) {
    this.owner = owner;
  }

  @Override
  public void remove(int position) {
    DragSortListView list = owner.getListView();
    ImageMetaData metaData = owner.imageAdapter.getItem(position);
    if (metaData.getFinalImageUri() != null) {
      new DeleteImageTask(owner.getActivity(), metaData.getFinalImageUri(),
          false).execute();
    }
    if (metaData.getScannedImageUri() != null) {
      new DeleteImageTask(owner.getActivity(), metaData.getScannedImageUri(),
          false).execute();
    }
    if (metaData.getResetImageUri() != null) {
      new DeleteImageTask(owner.getActivity(), metaData.getResetImageUri(),
          false).execute();
    }

    // The image files are deleted first, because their URIs are read from the item before it
    // leaves the adapter.
    owner.imageAdapter.remove(metaData);

    list.removeCheckState(position);

  }

}
