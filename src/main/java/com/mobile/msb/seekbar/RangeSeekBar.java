/*
 * This bar keeps integer values between two limits read from XML attributes. It maps them to x
 * positions on a track inset by PADDING on each side. Every touch moves only the minimum thumb to
 * the nearest whole value under the finger, redrawing as it goes. The listener is called only on
 * ACTION_UP, with both values boxed as Integer. The maximum value stays at absoluteMaxValue, since
 * only the constructor sets it.
 */
package com.mobile.msb.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.msb.R;

/**
 * A bar whose thumb takes whole positions from absoluteMinValue to absoluteMaxValue. With
 * singleThumb only the minimum thumb shows; the listener hears the values when the finger lifts.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int PADDING = 24;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Read from the RangeSeekBar styleable attributes, defaulting to 0 and 100; both ends can be
	 * selected.
	 */
	private final int absoluteMinValue;
	private final int absoluteMaxValue;
	private final boolean singleThumb;
	private int selectedMinValue;
	private int selectedMaxValue;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
		absoluteMinValue = a.getInt(R.styleable.RangeSeekBar_absoluteMinValue, 0);
		absoluteMaxValue = a.getInt(R.styleable.RangeSeekBar_absoluteMaxValue, 100);
		singleThumb = a.getBoolean(R.styleable.RangeSeekBar_singleThumb, false);
		a.recycle();
		selectedMinValue = absoluteMinValue;
		selectedMaxValue = absoluteMaxValue;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Moves the thumb without telling the listener; values outside the bar are clamped to it.
	 */
	public void setSelectedMinValue(T value) {
		// Clamped into the limits, so on 0 to 100 a value of 150 becomes 100 and -5 becomes 0.
		selectedMinValue = Math.max(absoluteMinValue, Math.min(absoluteMaxValue, value.intValue()));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T valueOf(int value) {
		// The cast is unchecked, so the listener always receives Integer objects whatever T is
		// declared as.
		return (T) Integer.valueOf(value);
	}

	private float xOf(int value) {
		// With width 248 the track spans 24 to 224, 200 px; value 25 on 0 to 100 sits at 24 + 200
		// * 25 / 100 = 74.
		return PADDING + (getWidth() - 2f * PADDING) * (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
	}

	private int valueAt(float x) {
		float fraction = (x - PADDING) / (getWidth() - 2f * PADDING);
		// Inverse of xOf, rounded to the nearest whole value; x 74 gives fraction 0.25 and so 25,
		// and a finger past either end is clamped.
		int value = absoluteMinValue + Math.round(fraction * (absoluteMaxValue - absoluteMinValue));
		return Math.max(absoluteMinValue, Math.min(absoluteMaxValue, value));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int value = valueAt(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Down and move only redraw, without telling the listener.
			selectedMinValue = value;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			selectedMinValue = value;
			invalidate();
			if (listener != null) {
				listener.onValuesChanged(this, valueOf(selectedMinValue), valueOf(selectedMaxValue));
			}
			return true;
		default:
			// Other actions, such as CANCEL, are not consumed and leave the last moved value in
			// place.
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(6);
		canvas.drawLine(PADDING, y, getWidth() - PADDING, y, paint);
		paint.setColor(Color.WHITE);
		// Thumb radius is half of PADDING, so a thumb at either end just touches the view's edge.
		canvas.drawCircle(xOf(selectedMinValue), y, PADDING / 2f, paint);
		if (!singleThumb) {
			canvas.drawCircle(xOf(selectedMaxValue), y, PADDING / 2f, paint);
		}
	}
}
