/*
 * Lays out one TextView per SwipeMenuItem side by side, each as wide as its item, and keeps the
 * total in menuWidth. SwipeMenuLayout uses that total to clamp and place the slide, and the list
 * uses it to decide whether a released row opens. A button tap calls the list's onMenuClick with
 * the button's index.
 */
package com.soldato.util.pullToRefresh.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of menu buttons behind a list row. Button i is a TextView with id i; a tap reports the
 * row's adapter position and the button index to the list.
 */
public class SwipeMenuView extends LinearLayout {
    private final SwipeMenu menu;
    private final SwipeMenuListViewPTRAutoMore listView;
    private int position;
    /**
     * The sum of the item widths in pixels. Example: widths 90 and 120 give 210; an empty menu
     * gives 0, so the row cannot slide.
     */
    int menuWidth;

    public SwipeMenuView(SwipeMenu menu, SwipeMenuListViewPTRAutoMore listView) {
        super(listView.getContext());
        this.menu = menu;
        this.listView = listView;
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView title = new TextView(getContext());
            // The id equals the index, so findTextViewById(i) returns button i.
            title.setId(i);
            title.setGravity(Gravity.CENTER);
            title.setBackgroundDrawable(item.background);
            title.setText(item.title);
            title.setTextSize(item.titleSize);
            title.setTextColor(item.titleColor);
            // The index is copied into a final local for the anonymous click listener.
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeMenuView.this.listView.onMenuClick(SwipeMenuView.this, index);
                }
            });
            // The width is in pixels; the height fills the row.
            addView(title, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            menuWidth += item.width;
        }
    }

    public TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    SwipeMenu getMenu() {
        return menu;
    }
}
