/*
 * This view owns a transparent ARGB bitmap that matches the view's size and keeps earlier strokes
 * when resized. Touch events stamp black pixels into that bitmap along each finger segment, and
 * onDraw copies the bitmap to the screen. The empty flag makes enableButtons fire once, after the
 * first finished stroke. clear erases the bitmap, resets the flag and calls disableButtons.
 */
package com.mobile.msb.signaturepad.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that draws the strokes a finger makes, in black on a transparent bitmap of the view's
 * size. The listener hears each stroke start, and whether the pad holds a stroke.
 */
public class SignaturePad extends View {

	public interface SignatureListener {
		void onStrokeStart();

		void enableButtons();

		void disableButtons();
	}

	/**
	 * Each stamp fills a square from -2 to +2 around the point, 5 x 5 pixels.
	 */
	private static final int PEN_RADIUS = 2;

	private SignatureListener listener;
	private Bitmap signatureBitmap;
	private float lastX;
	private float lastY;
	private boolean empty = true;

	public SignaturePad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSignedListener(SignatureListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new bitmap is made on every resize with the old one drawn at its top-left, so strokes
		// survive but anything past a smaller size is cut off.
		Bitmap resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (signatureBitmap != null) {
			new Canvas(resized).drawBitmap(signatureBitmap, 0, 0, null);
		}
		signatureBitmap = resized;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No bitmap exists until the first onSizeChanged, so touches before layout are ignored.
		if (!isEnabled() || signatureBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStrokeStart();
			}
			lastX = x;
			lastY = y;
			// A zero-length segment, so a tap alone leaves a dot.
			drawSegment(x, y, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			drawSegment(lastX, lastY, x, y);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			drawSegment(lastX, lastY, x, y);
			// enableButtons fires only on the first stroke after creation or clear, because empty
			// stays false until clear resets it.
			if (empty) {
				empty = false;
				if (listener != null) {
					listener.enableButtons();
				}
			}
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	/**
	 * Stamps the pen along the segment, one step a pixel, so the stroke has no gaps.
	 */
	private void drawSegment(float x0, float y0, float x1, float y1) {
		// Steps equal the segment length rounded up, at least 1; e.g. (0,0) to (3,4) is 5 long,
		// giving 5 steps and 6 stamps, and a zero length divides by 1.
		int steps = (int) Math.max(1, Math.ceil(Math.hypot(x1 - x0, y1 - y0)));
		for (int i = 0; i <= steps; i++) {
			int cx = Math.round(x0 + (x1 - x0) * i / steps);
			int cy = Math.round(y0 + (y1 - y0) * i / steps);
			for (int px = cx - PEN_RADIUS; px <= cx + PEN_RADIUS; px++) {
				for (int py = cy - PEN_RADIUS; py <= cy + PEN_RADIUS; py++) {
					// Pixels outside the bitmap are skipped, so strokes at the edges are clipped
					// instead of throwing.
					if (px >= 0 && py >= 0 && px < signatureBitmap.getWidth() && py < signatureBitmap.getHeight()) {
						signatureBitmap.setPixel(px, py, Color.BLACK);
					}
				}
			}
		}
	}

	public void clear() {
		if (signatureBitmap != null) {
			signatureBitmap.eraseColor(Color.TRANSPARENT);
		}
		empty = true;
		if (listener != null) {
			listener.disableButtons();
		}
		invalidate();
	}

	/**
	 * The strokes on a transparent background, as a copy the caller may keep.
	 */
	public Bitmap getTransparentSignatureBitmap() {
		// Needs the view to have been sized, since signatureBitmap is null before onSizeChanged;
		// the copy is immutable.
		return signatureBitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (signatureBitmap != null) {
			canvas.drawBitmap(signatureBitmap, 0, 0, null);
		}
	}
}
