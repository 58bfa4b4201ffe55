/*
 * Shows a drawable turned by an angle that moves smoothly to each new value. setDegree (or
 * setOrientation, which only forwards to it) reduces the requested angle to 0..359, picks the
 * shorter direction and records start and end times. Each onDraw then advances currentDegree by
 * elapsed time and calls invalidate until the end time passes. setBitmap swaps in a thumbnail cut
 * to the layout size minus padding, cross-fading from the previous image when there is one, and
 * hides the view on null.
 */
package com.mobile.msb.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mobile.msb.camera.R;
import com.mobile.msb.camera.CameraApplication;

public class RotateImageView extends ImageView {

	/**
	 * Angle drawn on screen now, always kept in 0..359 by onDraw.
	 */
	private int currentDegree = 0;

	/**
	 * Angle on screen when the current turn began; onDraw measures progress from it.
	 */
	private int startDegree = 0;

	private int targetDegree = 0;

	/**
	 * True when the angle grows during the turn, false when it shrinks.
	 */
	private boolean clockwise = false;

	private boolean animationEnabled = true;

	private long animationStartTime = 0;

	private long animationEndTime = 0;

	private boolean backgroundEnabled = true;

	/**
	 * Slot 1 holds the image shown now and slot 0 the previous one, which is the fade's starting
	 * layer.
	 */
	private Drawable drawables[];

	private Bitmap bitmap;

	private TransitionDrawable transitionDrawable;

	public RotateImageView(Context context) {
		this(context, null);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the angle being turned to, not the angle drawn mid-turn.
	 */
	protected int getDegree() {
		return targetDegree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		Rect bounds = drawable.getBounds();
		int w = bounds.right - bounds.left;
		int h = bounds.bottom - bounds.top;

		if (w == 0 || h == 0) {
			return; // nothing to draw
		}

		// Advance the rotation toward the target at 360 degrees per second.
		if (currentDegree != targetDegree) {
			long now = AnimationUtils.currentAnimationTimeMillis();
			if (now < animationEndTime) {
				// Example: start 0, clockwise, 250 ms elapsed gives 0 + 250 * 360 / 1000 = 90.
				// Multiplying before dividing keeps whole-degree precision.
				int delta = (int) (now - animationStartTime);
				currentDegree = startDegree
						+ (clockwise ? delta : -delta) * 360 / 1000;
				// Java's % keeps the sign, so -90 % 360 is -90 and adding 360 gives 270.
				currentDegree = currentDegree >= 0 ? currentDegree % 360
						: currentDegree % 360 + 360;
				// Schedules the next frame; once the end time passes, the else snaps to the target
				// and the redraws stop.
				invalidate();
			} else {
				currentDegree = targetDegree;
			}
		}

		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();
		int width = getWidth() - left - right;
		int height = getHeight() - top - bottom;

		int saveCount = canvas.getSaveCount();

		// Only FIT_CENTER shrinks a drawable larger than the content area, and it never enlarges.
		// Example: content 200 x 100 with drawable 400 x 100 gives min(0.5, 1.0) = 0.5.
		if (getScaleType() == ScaleType.FIT_CENTER
				&& (width < w || height < h)) {
			float scale;
			scale = Math.min((float) width / w, (float) height / h);
			canvas.scale(scale, scale, width / 2f, height / 2f);
		}

		// Moves the origin to the content centre and rotates by the negative angle, so positive
		// degrees turn the image counterclockwise; the last shift puts the drawable's centre on
		// that point.
		canvas.translate(left + width / 2, top + height / 2);
		canvas.rotate(-currentDegree);
		canvas.translate(-w / 2, -h / 2);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	public void setBackgroundEnabled(boolean enabled) {
		// The filter changes only while backgroundEnabled is true.
		if (backgroundEnabled) {
			if (enabled) {
				clearColorFilter();
			} else {
				setColorFilter(CameraApplication.getMainContext().getResources()
						.getColor(R.color.buttonDisabled));
			}
		}
		return;
	}

	public void setBitmap(Bitmap bm) {
		// Clearing the array means the next bitmap is shown without a fade.
		if (bm == null) {
			bitmap = null;
			drawables = null;
			setImageDrawable(null);
			setVisibility(View.GONE);
		} else {
			ViewGroup.LayoutParams params = getLayoutParams();
			// extractThumbnail scales and centre-crops to the view's layout size minus padding.
			bitmap = ThumbnailUtils.extractThumbnail(bm, params.width
					- getPaddingLeft() - getPaddingRight(), params.height
					- getPaddingTop() - getPaddingBottom());
			// With a previous image and animation on, the old top layer becomes layer 0, the new
			// image layer 1, and the transition fades between them over 500 ms.
			if (drawables != null && animationEnabled) {
				drawables[0] = drawables[1];
				drawables[1] = new BitmapDrawable(getContext().getResources(),
						bitmap);
				transitionDrawable = new TransitionDrawable(drawables);
				setImageDrawable(transitionDrawable);
				transitionDrawable.startTransition(500);
			} else {
				// First image: slot 0 stays null and the image is set directly.
				drawables = new Drawable[2];
				drawables[1] = new BitmapDrawable(getContext().getResources(),
						bitmap);
				setImageDrawable(drawables[1]);
			}
			setVisibility(View.VISIBLE);
		}
	}

	public void setDegree(int degree) {
		// Example: -90 becomes 270 and 450 becomes 90.
		degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
		if (degree != targetDegree) {
			targetDegree = degree;
			// Starting from the angle on screen lets a request that arrives mid-turn carry on from
			// the current angle.
			startDegree = currentDegree;
			animationStartTime = AnimationUtils.currentAnimationTimeMillis();

			// Takes the shorter way. Example: current 10, target 350 gives 340, above 180, so -20:
			// counterclockwise, ending 20 * 1000 / 360 = 55 ms later. Exactly 180 stays clockwise
			// and takes 500 ms.
			int delta = targetDegree - currentDegree;
			if (delta < 0) {
				delta += 360;
			}
			if (delta > 180) {
				delta -= 360;
			}
			clockwise = delta >= 0;

			animationEndTime = animationStartTime
					+ Math.abs(delta) * 1000 / 360;
			invalidate();
		}
	}

	public void setOrientation(int degree) {
		setDegree(degree);
	}
}
