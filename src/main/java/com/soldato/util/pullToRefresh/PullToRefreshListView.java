/*
 * Drives a pull-to-refresh header through four states, DONE, PULL, RELEASE and REFRESHING, from
 * the list's own touch events, along with a footer that asks for the next page. setState keeps the
 * header's top padding and text in step with the state. onTouchEvent moves the padding with the
 * finger while the list is at its top and calls onRefresh on a release past the header's height.
 * The caller ends a refresh with onRefreshComplete and a page load with onLoadMoreComplete.
 * Touches are handled as plain list touches until setOnRefreshListener has been called.
 */
package com.soldato.util.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down header that asks for a refresh and a footer that loads the next
 * page when tapped. Both rows are added when the listener is set, so the adapter's items then
 * start at list position 1.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshLoadingMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private OnRefreshLoadingMoreListener listener;
    private final LinearLayout header;
    private final TextView headerText;
    private final int headerHeight;
    private final TextView footer;
    private int state = DONE;
    private float startY = -1;
    private boolean loadingMore;
    private boolean noMore;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(0, padding, 0, padding);
        header = new LinearLayout(context);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measured with unspecified specs to learn its natural height, which is how far it sits
        // hidden above the list when idle.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, padding, 0, padding);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        setState(DONE);
        // Sets the footer's first text and clears the page-loading flags.
        onLoadMoreComplete(false);
    }

    public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
        // Added as non-selectable rows, so tapping them does not fire item clicks.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        this.listener = listener;
    }

    public void onRefreshComplete() {
        setState(DONE);
    }

    /**
     * Ends the page load in progress; true means there are no more pages.
     */
    public void onLoadMoreComplete(boolean noMore) {
        loadingMore = false;
        this.noMore = noMore;
        footer.setText(noMore ? "没有更多了" : "点击加载更多");
    }

    protected void loadMore() {
        // A page load waits for the current one to end, stops once noMore was reported, and does
        // not start during a refresh.
        if (loadingMore || noMore || state == REFRESHING) {
            return;
        }
        loadingMore = true;
        footer.setText("正在加载...");
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null && state != REFRESHING) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can only start when the first row is in view; -1 marks that there is
                    // no start point.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        // If the list reaches its top partway through the gesture, the pull starts
                        // from this point.
                        startY = ev.getY();
                    }
                    // The header follows half the finger's travel: 240 pixels down gives 120.
                    int pulled = (int) ((ev.getY() - startY) / 2);
                    if (startY >= 0 && pulled > 0 && getFirstVisiblePosition() == 0) {
                        if (state == DONE) {
                            // The list stops handling this gesture, so it neither scrolls nor clicks.
                            cancelListTouch(ev);
                        }
                        // A negative top padding hides the rest of the header: with a header 90
                        // high and a pull of 60, padding -30 shows its lower 60 pixels.
                        header.setPadding(0, pulled - headerHeight, 0, 0);
                        setState(pulled >= headerHeight ? RELEASE : PULL);
                        return true;
                    } else if (state != DONE) {
                        // Pushing back up, or moving while the first row is out of view, hides the
                        // header again.
                        setState(DONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    // Only a real lift past the threshold refreshes; a cancel, even in RELEASE,
                    // just hides the header.
                    if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setState(REFRESHING);
                        listener.onRefresh();
                        return true;
                    } else if (state == PULL || state == RELEASE) {
                        setState(DONE);
                        // Consumed so the list does not also handle this lift.
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Calls super directly so the made-up cancel does not pass through the pull logic above.
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void setState(int state) {
        this.state = state;
        switch (state) {
            case DONE:
                // Hidden by a top padding equal to minus its own height.
                header.setPadding(0, -headerHeight, 0, 0);
                headerText.setText("下拉刷新");
                break;
            case PULL:
                headerText.setText("下拉刷新");
                break;
            case RELEASE:
                headerText.setText("松开刷新");
                break;
            case REFRESHING:
                // Zero padding keeps the whole header shown until onRefreshComplete.
                header.setPadding(0, 0, 0, 0);
                headerText.setText("正在刷新...");
                break;
        }
    }
}
