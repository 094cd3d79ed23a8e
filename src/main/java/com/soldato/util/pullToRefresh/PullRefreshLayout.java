package com.soldato.util.pullToRefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A SwipeRefreshLayout around a ListView that also asks for the next page when the list is
 * scrolled to its end. While a page loads, and after a network error, a footer row says so.
 * The layout stays off until a listener is set, so a screen that does not use it never pulls.
 */
public class PullRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoad();
    }

    private OnRefreshLoadListener onRefreshLoadListener;
    private ListView listView;
    private TextView footer;
    private boolean loading;
    private boolean loadComplete;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
        footer = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                listView = (ListView) getChildAt(i);
                listView.setOnScrollListener(this);
            }
        }
    }

    public void setOnRefreshLoadListener(final OnRefreshLoadListener listener) {
        onRefreshLoadListener = listener;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
        setEnabled(true);
    }

    /**
     * Ends the page load in progress. true means there is nothing more to load, so reaching the
     * end asks for no further page until a later call passes false.
     */
    public void setLoadComplete(boolean complete) {
        loading = false;
        loadComplete = complete;
        showFooter(null);
    }

    public void setNetworkError() {
        loading = false;
        showFooter("网络异常，请稍后重试");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && onRefreshLoadListener != null && !loading && !loadComplete
                && !isRefreshing() && view.getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            loading = true;
            showFooter("正在加载...");
            onRefreshLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void showFooter(String text) {
        listView.removeFooterView(footer);
        if (text != null) {
            footer.setText(text);
            listView.addFooterView(footer, null, false);
        }
    }
}
