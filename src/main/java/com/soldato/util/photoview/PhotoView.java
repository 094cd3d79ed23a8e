/*
 * Shows a drawable through a matrix made of two parts: baseMatrix fits the intrinsic size into the
 * view, and suppMatrix holds the user's zoom and pan on top. A private ScaleDragDetector turns
 * touches into onDrag, onScale and onFling calls on this view. Each of these changes suppMatrix
 * and then goes through applyMatrix, which recomputes the shown rectangle, translates suppMatrix
 * to keep the picture in place and sets the combined matrix on the view. A fling is played by
 * flingRunnable, which on each animation frame moves the picture by how far the OverScroller
 * advanced. Changing the drawable or the view size resets both parts.
 */
package com.soldato.util.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.soldato.util.photoview.gestures.GestureDetector;
import com.soldato.util.photoview.gestures.OnGestureListener;

/**
 * An ImageView that fits its picture to the view and lets the user pinch it up to MAX_SCALE
 * times, drag it and fling it. The picture is kept inside the view at every step. Clicks and long
 * presses still reach the listeners set on the view.
 */
public class PhotoView extends ImageView implements OnGestureListener {
    /**
     * Upper bound for suppMatrix's scale relative to the fitted size; onScale keeps the lower
     * bound at 1, the fitted size itself.
     */
    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for baseMatrix followed by suppMatrix, rebuilt before every use.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused result of getDisplayRect, so a caller must not keep it across another call.
     */
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    /**
     * Scroller position at the last fling step, measured as how far the picture's left and top lie
     * beyond the view's edges.
     */
    private int flingX, flingY;

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                // The scroller position grows as the picture moves left, so the picture shifts by
                // the negative of the step: a move from 100 to 130 shifts it 30 pixels left.
                suppMatrix.postTranslate(flingX - x, flingY - y);
                applyMatrix();
                flingX = x;
                flingY = y;
                // Runs again on the next frame until computeScrollOffset reports that the fling
                // has ended or was stopped by a new touch.
                ViewCompat.postOnAnimation(PhotoView.this, this);
            }
        }
    };

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        scroller = new OverScroller(context);
        gestureDetector = new ScaleDragDetector(context);
        gestureDetector.setOnGestureListener(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling; flingRunnable then finds computeScrollOffset
            // false and stops rescheduling itself.
            scroller.forceFinished(true);
        }
        gestureDetector.onTouchEvent(event);
        // The view's own handling still detects clicks and long presses; a drag cancels them.
        super.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of every gesture.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // The start position is how far the picture's left and top lie past the view's edges; for
        // example, a left edge at -200 gives 200.
        flingX = Math.round(-rect.left);
        flingY = Math.round(-rect.top);
        // The range the picture can move without leaving a gap: a picture 1500 wide in a view 1000
        // wide may go from 0 to 500, and the range is 0 when the picture is no wider than the
        // view.
        int maxX = Math.max(0, Math.round(rect.width() - getWidth()));
        int maxY = Math.max(0, Math.round(rect.height() - getHeight()));
        // The detector passes velocities already negated, so they point the same way as this
        // position.
        scroller.fling(flingX, flingY, Math.round(velocityX), Math.round(velocityY), 0, maxX, 0, maxY);
        ViewCompat.postOnAnimation(this, flingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        suppMatrix.getValues(values);
        // MSCALE_X of suppMatrix is its zoom, because suppMatrix only gets uniform scales and
        // translations.
        float scale = values[Matrix.MSCALE_X];
        // Keeps the zoom between the fitted size and MAX_SCALE.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
        // Scaling by target over current lands exactly on the clamped value: at 2.5 with a factor
        // of 1.5 the target is 3, so the step is 1.2.
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * Fits the picture into the view, centred, and forgets any zoom or drag.
     */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // There is nothing to fit until there is a drawable with a positive intrinsic size and the
        // view has a size.
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER scales uniformly so the whole picture fits, then centres it: a 2000 by 1000
        // picture in a 1000 by 1000 view gets scale 0.5 and 250 pixels of space above and below.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        // The drawable's own bounds mapped through both matrices give where it lands in view
        // pixels.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Moves the picture back so it covers the view where it is large enough, or centres it on an
     * axis where it is smaller, then shows it.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // The correction is applied after every change, so neither a drag nor a zoom can leave a
        // gap that correction would remove.
        suppMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                correction(rect.top, rect.bottom, getHeight()));
        // Rebuilt because getDisplayRect filled drawMatrix before this translate.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Shift along one axis for a picture spanning start to end in a view of length size. A smaller
     * picture is centred: 200 to 700 in 1000 gives 250 - 200 = 50. A gap at the start is pulled
     * back, so a start of 30 gives -30. A gap at the end is pushed out, so an end of 900 in 1000
     * gives 100. Otherwise the shift is 0.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Turns touch events into drags, flings and pinches for an OnGestureListener. While two
     * fingers pinch, only the scale is reported.
     */
    private static class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {
        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private final float minimumVelocity;
        private OnGestureListener listener;
        private VelocityTracker velocityTracker;
        /**
         * Average position of all pointers at the previous event, used to turn moves into deltas.
         */
        private float lastX, lastY;
        /**
         * Pointer count of the previous event; when it changes, one move is skipped so that adding
         * or lifting a finger does not make the centre jump.
         */
        private int lastPointerCount;
        /**
         * Set once a move passes the touch slop within a gesture, and cleared on each ACTION_DOWN.
         */
        private boolean dragging;

        ScaleDragDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minimumVelocity = configuration.getScaledMinimumFlingVelocity();
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event first, so isScaling already reflects this event
            // when the drag is decided.
            scaleDetector.onTouchEvent(ev);
            int count = ev.getPointerCount();
            float x = 0, y = 0;
            for (int i = 0; i < count; i++) {
                x += ev.getX(i);
                y += ev.getY(i);
            }
            // Works on the centroid of all fingers: with fingers at x 100 and 300 the drag point
            // is 200.
            x /= count;
            y /= count;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture gets its own tracker, which is recycled on UP or CANCEL.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (velocityTracker == null || count != lastPointerCount) {
                        // A finger was added or lifted: restart from the new centre.
                        break;
                    }
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (!dragging) {
                        // Compares straight-line distance with the slop: with a slop of 16, a move
                        // of 9 across and 12 down is 15 and does not start the drag yet.
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        if (!isScaling()) {
                            // While pinching, moves are not reported as drags but are still fed to
                            // the tracker.
                            listener.onDrag(dx, dy);
                        }
                        velocityTracker.addMovement(ev);
                    } else {
                        // Until the slop is passed the start point stays where the finger went down.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                        // Units of 1000 give pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();
                        // A fling is reported only if one axis reaches the system's minimum fling
                        // speed.
                        if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                            // The velocities are negated to match scroller coordinates, where a
                            // rightward swipe lowers the position.
                            listener.onFling(lastX, lastY, -vx, -vy);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                default:
                    break;
            }
            lastX = x;
            lastY = y;
            lastPointerCount = count;
            return true;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the change since the previous scale event, and PhotoView's onScale
            // multiplies it into the current zoom.
            listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to report onScale for this pinch.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
