/*
 * A generic list adapter in which getView inflates or reuses a row, attaches a UniversalViewHolder
 * to it as its tag, and hands the item and its position to the subclass's convert.
 */
package com.soldato.util.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List of items that all use one row layout. Subclasses fill a row in
 * convert, looking its views up through the row's UniversalViewHolder.
 */
public abstract class UniversalAdapter<T> extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the caller's changes appear after notifyDataSetChanged.
     */
    private List<T> list;
    private int layoutRes;

    public UniversalAdapter(Context context, List<T> list, int layoutRes) {
        this.context = context;
        this.list = list;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UniversalViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new UniversalViewHolder(convertView);
            // The tag ties the holder to the row, so a reused row finds its cached views again.
            convertView.setTag(holder);
        } else {
            holder = (UniversalViewHolder) convertView.getTag();
        }
        // Runs for every display, reused rows included, so convert must set every view it uses or
        // values from an earlier item remain.
        convert(holder, getItem(position), position);
        return convertView;
    }

    public abstract void convert(UniversalViewHolder holder, T item, int position);
}
