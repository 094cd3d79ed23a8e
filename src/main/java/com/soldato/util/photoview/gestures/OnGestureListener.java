package com.soldato.util.photoview.gestures;

/**
 * Interface definition for a callback to be invoked when a gesture has been
 * detected.
 */
public interface OnGestureListener {

	public abstract void onDrag(float dx, float dy);

	public abstract void onFling(float startX, float startY, float velocityX, float velocityY);

	/**
	 * Drag, fling and scale each arrive as separate calls on this listener.
	 */
	public abstract void onScale(float scaleFactor, float focusX, float focusY);
}
