package com.soldato.util.pullToRefresh.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row: the adapter's view with a SwipeMenuView waiting just past its right edge. Swiping
 * slides both left by the same amount, up to the menu's width.
 */
public class SwipeMenuLayout extends FrameLayout {
    private final View contentView;
    private final SwipeMenuView menuView;
    private int offset;

    public SwipeMenuLayout(Context context, View contentView, SwipeMenuView menuView) {
        super(context);
        this.contentView = contentView;
        this.menuView = menuView;
        addView(contentView);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT));
        setOffset(0);
    }

    public SwipeMenuView getMenuView() {
        return menuView;
    }

    View getContentView() {
        return contentView;
    }

    int getOffset() {
        return offset;
    }

    void setOffset(int offset) {
        this.offset = Math.max(0, Math.min(offset, menuView.menuWidth));
        contentView.setTranslationX(-this.offset);
        menuView.setTranslationX(menuView.menuWidth - this.offset);
    }

    /**
     * Slides the menu fully open or closed.
     */
    void smoothTo(boolean open) {
        offset = open ? menuView.menuWidth : 0;
        contentView.animate().translationX(-offset);
        menuView.animate().translationX(menuView.menuWidth - offset);
    }
}
