/*
 * An ImageView that adds no behaviour, only its code and XML constructors, which pass straight
 * through.
 */
package com.mobile.msb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the edit and enhance screens.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
