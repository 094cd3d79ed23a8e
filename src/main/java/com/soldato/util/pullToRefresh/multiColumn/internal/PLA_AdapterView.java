package com.soldato.util.pullToRefresh.multiColumn.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.soldato.util.pullToRefresh.PullToRefreshListViewAutoMore;

/**
 * Base of the multi-column list: its items are not whole rows, so item clicks are reported
 * through this class's own listener with the item's position.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends PullToRefreshListViewAutoMore {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    protected void dispatchItemClick(View view, int position, long id) {
        onItemClickListener.onItemClick(this, view, position, id);
    }
}
