/*
 * Two-axis scroll container for a single child. The child is measured unconstrained,
 * onInterceptTouchEvent claims a gesture once it passes the touch slop, onTouchEvent scrolls by
 * each move delta and starts an OverScroller fling on release, and computeScroll steps that fling
 * frame by frame. Positions pass through scrollTo, which clamps them to the child's size, and
 * onScrollChanged reports each change to the listener, so one must be set before anything scrolls.
 */
package com.soldato.movie;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A scroll container that moves its child both horizontally and vertically, by dragging or
 * flinging. The listener gets the scroll position after every change.
 */
public class HVScrollView extends FrameLayout {

    public interface OnScrollListener {
        /**
         * x and y are the absolute scroll offsets of the content, not the change.
         */
        void onScroll(int x, int y);
    }

    private OnScrollListener onScrollListener;
    /**
     * Drives flings; computeScroll reads its position until it reports the fling finished.
     */
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Last touch point used for move deltas, set on down and after each applied move.
     */
    private float lastX, lastY;
    /**
     * Shared by intercept and touch handling: true once the gesture counts as a scroll.
     */
    private boolean dragging;

    public HVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * The child gets whatever size it wants in both directions.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // UNSPECIFIED in both axes ignores the parent's limits and margins, so the child may be
        // larger than this view; that excess is what can be scrolled.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch during a running fling is claimed at once, so its down reaches
                // onTouchEvent and stops the fling instead of going to the child.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis passing the slop starts a drag; with a slop of 16 px, a 20 px
                // sideways move with no vertical movement qualifies.
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Created lazily on the first event and recycled when a gesture ends with UP or CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Old minus new, so a finger moving left gives a positive dx and the content
                // follows the finger.
                float dx = lastX - ev.getX();
                float dy = lastY - ev.getY();
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    // The int cast drops the fraction and lastX/lastY are reset to the raw point,
                    // so sub-pixel movement is lost rather than carried over.
                    scrollBy((int) dx, (int) dy);
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Pixels per second, capped at maximumVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    int vy = (int) velocityTracker.getYVelocity();
                    // One axis above the minimum is enough; velocities are negated because a
                    // finger moving left scrolls toward larger x.
                    if (Math.abs(vx) > minimumVelocity || Math.abs(vy) > minimumVelocity) {
                        scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getMaxScrollX(), 0, getMaxScrollY());
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // UP falls through to here, so both ways of ending a gesture release the tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Always consuming keeps the rest of the gesture coming to this view after its down.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // View.scrollBy ends in scrollTo, so drags and flings are clamped alike; a 1200 px wide
        // child in a 1000 px view with no padding allows x from 0 to 200, and scrollTo(250, y)
        // lands at 200.
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        onScrollListener.onScroll(l, t);
    }

    private int getMaxScrollX() {
        // A child must be present; the content width is the view width minus padding, and a child
        // narrower than that gives 0, so no horizontal scrolling.
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int getMaxScrollY() {
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }
}
