package com.soldato.util.object.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks views up in one row and remembers them, so a reused row is searched only once per id.
 */
public class UniversalViewHolder {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<View>();

    public UniversalViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
