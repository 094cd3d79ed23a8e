package com.soldato.util.photoview.gestures;

import android.view.MotionEvent;

/**
 * Detects gestures from touch events and reports them to an {@link OnGestureListener}.
 */
public interface GestureDetector {

	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean isScaling();

	/**
	 * The listener receives the drag, fling and scale callbacks derived from the events passed to
	 * onTouchEvent.
	 */
	public abstract void setOnGestureListener(OnGestureListener listener);

}
