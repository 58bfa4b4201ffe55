package com.mobile.msb.interfaces;

import android.net.Uri;

/**
 * 
 * Interface for ThumbnailFragment call back 
 * 
 */
public interface ThumbnailEventListener {

	/**
	 * To notify when scan finish.
	 * 
	 * @param imgUri
	 */
	public void onScanFinish(Uri imgUri);
	
	/**
	 * To notify when the thumbnail at position is chosen, with its image Uri.
	 */
	public void onSelectThumbnail(Uri imgUri, int position);
	
	/**
	 * To notify when bitmap is selected.
	 * 
	 * @param uri
	 * 
	 */
	public void onBitmapSelect(Uri uri);
}
