/*
 * Wraps the given adapter in an inner adapter whose rows each hold COLUMNS cells, so the base view
 * lays out rows while clicks still report positions of the original items. The inner adapter
 * follows the original's data changes through a DataSetObserver. It fills each cell by asking the
 * original adapter for the view at the row number times COLUMNS plus the column.
 */
package com.soldato.util.pullToRefresh.multiColumn;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.soldato.util.pullToRefresh.multiColumn.internal.PLA_AdapterView;

/**
 * A pull-to-refresh list that lays its adapter's items out in two columns, left to right and
 * then down. Item positions count the refresh header, so the first item is at position 1.
 */
public class MultiColumnPullToRefreshListView extends PLA_AdapterView<ListAdapter> {
    private static final int COLUMNS = 2;

    public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new ColumnAdapter(adapter));
    }

    /**
     * Shows each group of COLUMNS items as one row of equal-width cells.
     */
    private class ColumnAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        ColumnAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Forwarded so the row count and cells are rebuilt whenever the wrapped data
                    // changes.
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // Rounds up so a partial last row still appears: 5 items make 3 rows.
            return (adapter.getCount() + COLUMNS - 1) / COLUMNS;
        }

        @Override
        public Object getItem(int row) {
            // A row is represented by its first item.
            return adapter.getItem(row * COLUMNS);
        }

        @Override
        public long getItemId(int row) {
            // The row index serves as the id and is unrelated to the items' own ids.
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            // A recycled row is reused with its cells. A new row gets COLUMNS cells of zero width
            // and weight 1, so they share the width equally.
            LinearLayout line = (LinearLayout) convertView;
            if (line == null) {
                line = new LinearLayout(getContext());
                for (int i = 0; i < COLUMNS; i++) {
                    line.addView(new FrameLayout(getContext()),
                            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            for (int i = 0; i < COLUMNS; i++) {
                FrameLayout cell = (FrameLayout) line.getChildAt(i);
                // Item index for this cell: row 2, column 1 gives item 5.
                final int index = row * COLUMNS + i;
                if (index >= adapter.getCount()) {
                    // INVISIBLE rather than GONE keeps the empty cell's share of the width, so a
                    // lone last item keeps its normal width in the left column.
                    cell.setVisibility(View.INVISIBLE);
                    cell.setOnClickListener(null);
                    continue;
                }
                // The cell's previous item view is offered to the adapter for reuse, and the
                // cell's content is replaced only if a different view comes back.
                View old = cell.getChildAt(0);
                final View item = adapter.getView(index, old, cell);
                if (item != old) {
                    cell.removeAllViews();
                    cell.addView(item);
                }
                cell.setVisibility(View.VISIBLE);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adds the header rows to the index so the position counts them as the
                        // list does; the id comes from the wrapped adapter.
                        dispatchItemClick(item, index + getHeaderViewsCount(), adapter.getItemId(index));
                    }
                });
            }
            return line;
        }
    }
}
