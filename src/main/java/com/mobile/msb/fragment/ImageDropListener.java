package com.mobile.msb.fragment;

import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.bean.ImageMetaData;
import com.msb.mobile.ext.drag.DragSortListView;

class ImageDropListener implements DragSortListView.DropListener {
  final ThumbnailFragment owner;
  ImageDropListener(ThumbnailFragment owner){
    this.owner = owner;
  }
  @Override
  public void drop(int from, int to) {
    // Moves the page and the list's check state. A selection flag moves from "from" to "to" only
    // when "from" was selected and "to" was not.
    if (from != to) {
      DragSortListView list = owner.getListView();
      ImageMetaData item = ((ImageMetaData) owner.imageAdapter.getItem(from));
      owner.imageAdapter.remove(item);
      owner.imageAdapter.insert(item, to);
      list.moveCheckState(from, to);
      if ((MSBPluginActivity.selectedImageIds.get(
          from) != MSBPluginActivity.selectedImageIds.get(to))
          && (MSBPluginActivity.selectedImageIds
              .get(from))) {
        MSBPluginActivity.selectedImageIds.delete(from);
        MSBPluginActivity.selectedImageIds.put(to, true);
      }
    }
  }
}
