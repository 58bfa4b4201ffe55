/*
 * The list intercepts a vertical move only when it started on a row and has gone past the touch
 * slop. From then on it handles the gesture itself instead of scrolling. On release it works out
 * the target row and tells the DropListener, and a cancel ends the drag silently. The two helpers
 * shift the list's checked states to match a move or a removal.
 */
package com.msb.mobile.ext.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place: a row pressed and moved further than the
 * touch slop is dropped on the row under the finger, and the DropListener hears both positions.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	/**
	 * Scaled to the screen by ViewConfiguration, so the drag threshold is the same distance in
	 * real terms on every device.
	 */
	private final int touchSlop;
	private DropListener dropListener;
	private RemoveListener removeListener;
	private int dragFrom = INVALID_POSITION;
	private float downY;
	private boolean dragging;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// INVALID_POSITION when the press is not on a row, which stops any drag from starting.
			dragFrom = pointToPosition((int) event.getX(), (int) event.getY());
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragFrom != INVALID_POSITION && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
				// Returning true takes the gesture from the children, so later events go to
				// onTouchEvent with dragging set.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return super.onTouchEvent(event);
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			int to = pointToPosition((int) event.getX(), (int) event.getY());
			if (to == INVALID_POSITION) {
				// Released off any row, such as past the last item, the drop goes to 0 if above
				// the start point, else to the last row.
				to = event.getY() < downY ? 0 : getCount() - 1;
			}
			// CANCEL ends the drag without calling the listener.
			if (action == MotionEvent.ACTION_UP && dropListener != null) {
				dropListener.drop(dragFrom, to);
			}
			dragFrom = INVALID_POSITION;
		}
		return true;
	}

	/**
	 * Moves the check state of the row at from to to, shifting the rows between by one.
	 */
	public void moveCheckState(int from, int to) {
		SparseBooleanArray states = getCheckedItemPositions();
		// States are null when the list has no choice mode that tracks checks, and then nothing is
		// moved.
		if (states == null) {
			return;
		}
		// Example from 1 to 3: row 1 takes row 2's state, row 2 takes row 3's, then row 3 gets row
		// 1's old state; a missing key reads as false.
		boolean moved = states.get(from);
		int step = from < to ? 1 : -1;
		for (int i = from; i != to; i += step) {
			setItemChecked(i, states.get(i + step));
		}
		setItemChecked(to, moved);
	}

	/**
	 * Drops the check state of a removed row; the rows below it move up by one.
	 */
	public void removeCheckState(int which) {
		SparseBooleanArray states = getCheckedItemPositions();
		if (states == null) {
			return;
		}
		int count = getCount();
		// Example which 1, count 3: row 1 takes row 2's state, row 2 takes row 3's, then row 3 is
		// cleared.
		for (int i = which; i < count; i++) {
			setItemChecked(i, states.get(i + 1));
		}
		setItemChecked(count, false);
	}
}
