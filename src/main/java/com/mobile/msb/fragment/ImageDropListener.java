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
    // Moves the page and the list's check state. The pages in between shift by one, so the
    // selection flags, kept by position, are taken again from each page's own flag.
    if (from != to) {
      DragSortListView list = owner.getListView();
      ImageMetaData item = owner.imageAdapter.getItem(from);
      owner.imageAdapter.remove(item);
      owner.imageAdapter.insert(item, to);
      list.moveCheckState(from, to);
      MSBPluginActivity.selectedImageIds.clear();
      for (int position = 0; position < owner.imageAdapter.getCount(); position++) {
        if (owner.imageAdapter.getItem(position).isSelected()) {
          MSBPluginActivity.selectedImageIds.put(position, true);
        }
      }
    }
  }
}
