/*
 * List view that pauses the shared ImageLoader while the list is moving and resumes it once
 * scrolling stops, so image work waits until the list is idle.
 */
package com.soldato.util.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.util.pullToRefresh.swipemenulistview.SwipeMenuListViewPTRAutoMore;

public class OptimizedListView extends SwipeMenuListViewPTRAutoMore implements AbsListView.OnScrollListener {

    public OptimizedListView(final Context context) {
        super(context);
    }

    public OptimizedListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public OptimizedListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    /**
     * Both touch scrolling and flinging count as moving, and only SCROLL_STATE_IDLE resumes. These
     * calls happen only when this object is set as a list's scroll listener.
     */
    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            ImageLoader.getInstance().resume();
        } else {
            ImageLoader.getInstance().pause();
        }
    }
}
