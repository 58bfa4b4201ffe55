/*
 * Scrolls the fragment's thumbnail list to its last row, where the newest page appears.
 */
package com.mobile.msb.fragment;

class ScrollToLastRunnable implements Runnable {
  final ThumbnailFragment owner;

  ScrollToLastRunnable(ThumbnailFragment owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.listView.setSelection(owner.listView.getCount() - 1);

  }
}
