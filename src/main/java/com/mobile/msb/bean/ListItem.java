/*
 * Plain holder for one list row's title, icon and integer type.
 */
package com.mobile.msb.bean;

import android.graphics.drawable.Drawable;

public class ListItem {
	private String	title;
	private Drawable icon;
	private int		itemType	= -1;
	/**
	 * Nothing here sets enabled, so isEnabled returns false.
	 */
	private boolean enabled;

	public ListItem() {
		// Gives type -1 with a null title and icon.
		this(-1, null, null);
	}

	public ListItem(final int type, final String ttl) {
		this(type, ttl, null);
	}

	public ListItem(final int type, final String ttl, final Drawable ico) {
		title = ttl;
		icon = ico;
		itemType = type;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getItemType() {
		return itemType;
	}

	public String getTitle() {
		return title;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
