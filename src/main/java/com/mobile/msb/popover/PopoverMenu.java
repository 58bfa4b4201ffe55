/*
 * Items are collected first and only turned into views when show is called. Each call rebuilds the
 * horizontal or vertical track from the current list, as text views or icon views depending on
 * textOnly. Every view carries its index, so a tap reports the position and that item's type to
 * the listener. The window is then always dismissed.
 */
package com.mobile.msb.popover;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobile.msb.R;
import com.mobile.msb.bean.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup window that lists its items, each as its icon or, when text only, as its title. A tap
 * reports the item and closes the window.
 */
public class PopoverMenu {

	public interface OnItemClickListener {
		void onItemClick(PopoverMenu popover, int position, int actionId);
	}

	/**
	 * The only animStyle value that picks an animation; any other value leaves the window on style
	 * -1, the PopupWindow default.
	 */
	public static final int ANIM_GROW_FROM_CENTER = 3;

	private final Context context;
	private final PopupWindow window;
	private final LinearLayout track;
	private final List<ListItem> items = new ArrayList<ListItem>();
	private boolean textOnly;
	private int animStyle;
	private OnItemClickListener itemClickListener;

	/**
	 * @param orientation LinearLayout.HORIZONTAL (0) or LinearLayout.VERTICAL (1)
	 */
	public PopoverMenu(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation);
		// The window is focusable and outside touchable and has a background drawable, so a tap
		// outside it closes it.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.background_color)));
		window.setOutsideTouchable(true);
	}

	public void addItem(ListItem item) {
		items.add(item);
	}

	public ListItem getItem(int position) {
		return items.get(position);
	}

	public void setTextOnly(boolean textOnly) {
		this.textOnly = textOnly;
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void show(View anchor) {
		// Views are rebuilt on every show, so items added since an earlier show appear, and the
		// positions always match indices into items.
		track.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			View itemView;
			if (textOnly) {
				TextView text = new TextView(context);
				text.setText(items.get(i).getTitle());
				text.setTextColor(context.getResources().getColor(android.R.color.white));
				// Padding values are raw pixels, not scaled for screen density.
				text.setPadding(24, 16, 24, 16);
				itemView = text;
			} else {
				ImageView icon = new ImageView(context);
				icon.setImageDrawable(items.get(i).getIcon());
				icon.setPadding(16, 16, 16, 16);
				itemView = icon;
			}
			itemView.setOnClickListener(new ItemClickListener(i));
			track.addView(itemView);
		}
		// Set before showAsDropDown so the chosen animation applies to this showing.
		window.setAnimationStyle(animStyle == ANIM_GROW_FROM_CENTER ? R.style.Animations_PopDownMenu_Center : -1);
		window.showAsDropDown(anchor);
	}

	private class ItemClickListener implements View.OnClickListener {
		private final int position;

		ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				// The third argument is the item's getItemType, not its position; both are passed.
				itemClickListener.onItemClick(PopoverMenu.this, position, items.get(position).getItemType());
			}
			// Dismisses on every tap, even when no listener is set.
			window.dismiss();
		}
	}
}
