/*
 * Binds a list of scanned images to rows that each show a thumbnail and a selection checkbox.
 * getView inflates or recycles a row, caches its child views in a ViewHolder stored as the row's
 * tag, and rebinds click listeners to the current position. It then syncs the checkbox from the
 * item's selected flag and decodes the thumbnail from the item's final image URI. A thumbnail
 * click hides the keyboard, copies the item's URIs, rotation and points into the shared
 * ScanSession, and passes control to the context's ThumbnailEventListener. A checkbox click
 * updates the item and the activity's static selection map, then shows or hides the action button
 * and resizes the input text.
 */
package com.mobile.msb.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.mobile.msb.R;
import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.bean.ImageMetaData;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.interfaces.ThumbnailEventListener;
import com.mobile.msb.util.BitmapUtils;
import com.mobile.msb.util.FileUtils;

import java.util.ArrayList;

public class ImageListAdapter extends ArrayAdapter<ImageMetaData> {
	private ArrayList<ImageMetaData> images = new ArrayList<ImageMetaData>();
	private int layoutResId;
	private Context context;
	Resources resources;
	Button actionButton;
	EditText inputText;
	/**
	 * Holds the holder of the row most recently bound by getView; updateCheckState writes through
	 * this field, so getView must assign it before calling that method.
	 */
	ViewHolder viewHolder;
	private Bitmap thumbnailBitmap;
	private ThumbnailEventListener thumbnailListener;
	ScanSession session;

	public ImageListAdapter(Context context, int layoutResId,
			ArrayList<ImageMetaData> objects, Resources resources, Button actionButton,
			EditText inputText) {
		super(context, layoutResId, objects);
		this.layoutResId = layoutResId;
		this.context = context;
		images = objects;
		this.resources = resources;
		this.actionButton = actionButton;
		this.inputText = inputText;
		// The context must implement ThumbnailEventListener, because the constructor casts it to
		// that type, and must be an Activity, because getView casts it for the inflater; otherwise
		// a ClassCastException is thrown.
		this.session = ScanSession.getInstance();
		// Try to get listener from the current context
		this.thumbnailListener = (ThumbnailEventListener) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageMetaData m = getItem(position);

		// ViewHolder optimization
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// attachToRoot is false because the ListView adds the row itself, while passing the
			// parent still applies its layout params.
			convertView = inflater.inflate(layoutResId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.thumbnail = convertView
					.findViewById(R.id.image);
			// Each listener captures the position at bind time, so a recycled row needs fresh
			// listeners, as in the else branch, or a click would act on the row's earlier item.
			viewHolder.thumbnail.setOnClickListener(new ThumbnailClickListener(
					position));
			viewHolder.checkBox = convertView
					.findViewById(R.id.checkBox);
			// Update checkbox state from the item's selection
			updateCheckState(m);
			viewHolder.checkBox
					.setOnClickListener(new CheckBoxClickListener(position));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Rebind listeners to the recycled view's new position
			viewHolder.thumbnail.setOnClickListener(new ThumbnailClickListener(
					position));
			viewHolder.checkBox
					.setOnClickListener(new CheckBoxClickListener(position));
			// Update checkbox state from the item's selection
			updateCheckState(m);
		}

		ImageMetaData imageMetaData = images.get(position);
		if (imageMetaData != null && imageMetaData.getFinalImageUri() != null) {
			// Decodes the file behind the item's final image URI again on every bind.
			thumbnailBitmap = BitmapUtils.decodeFromPath(

					FileUtils.getPath(getContext(),
							imageMetaData.getFinalImageUri()), 1);
			viewHolder.thumbnail.setImageBitmap(thumbnailBitmap);

		} else {
			// Clearing the image stops a recycled row from showing the previous item's picture
			// when this item has no final URI.
			viewHolder.thumbnail.setImageDrawable(null);
		}

		return convertView;
	}

	/**
	 * Sets both the checked and the selected state so the checkbox mirrors the item's flag; a null
	 * item shows unchecked.
	 */
	private void updateCheckState(ImageMetaData data) {
		if (data != null && data.isSelected()) {
			viewHolder.checkBox.setChecked(true);
			viewHolder.checkBox.setSelected(true);

		} else {
			viewHolder.checkBox.setChecked(false);
			viewHolder.checkBox.setSelected(false);
		}
	}

	private final class ThumbnailClickListener implements OnClickListener {
		private final int position;

		private ThumbnailClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {

			// Hide Keyboard
			InputMethodManager inputManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The input field's window token names the window whose soft keyboard is hidden; flag
			// 0 adds no extra hide conditions.
			inputManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);

			final ImageMetaData m = getItem(position);
			// Only items with both a final and a scanned URI react to a click. The session fields
			// are set before onSelectThumbnail so they are in place when the listener runs.
			if (m.getFinalImageUri() != null && m.getScannedImageUri() != null) {
				session.setResetUri(m.getResetImageUri());
				session.setOriginalUri(m.getScannedImageUri());
				session.setRotation(m.getRotation());
				session.setPoints(m.getPoints());

				thumbnailListener.onSelectThumbnail(m.getScannedImageUri(),
						position);

			}

		}
	}

	private final class CheckBoxClickListener implements OnClickListener {
		private final int position;

		private CheckBoxClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			CheckBox checkBox = (CheckBox) view;
			if (checkBox.isChecked()) {
				// item is selected
				getItem(position).setSelected(true);
				// The shared map is keyed by list position, and its size decides below whether the
				// action button shows.
				MSBPluginActivity.selectedImageIds.put(position, true);

			} else {
				getItem(position).setSelected(false);
				if (MSBPluginActivity.selectedImageIds.get(position)) {
					MSBPluginActivity.selectedImageIds.delete(position);
				}

			}

			// Update Action Button
			if (MSBPluginActivity.selectedImageIds.size() > 0) {
				// Any selection shows the action button and sets the input text to medium size,
				// while no selection hides the button with GONE, freeing its space, and restores
				// large text. White is set again after setTextAppearance because the style also
				// applies its own text color.
				actionButton.setVisibility(View.VISIBLE);
				inputText.setTextAppearance(context,
						android.R.style.TextAppearance_Medium);
				inputText.setTextColor(Color.WHITE);
			}

			else {
				actionButton.setVisibility(View.GONE);
				inputText.setTextAppearance(context,
						android.R.style.TextAppearance_Large);
				inputText.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Caches the two child views of a row so that rebinding a recycled row skips findViewById.
	 */
	static class ViewHolder {
		ImageView thumbnail;
		CheckBox checkBox;
	}

}
