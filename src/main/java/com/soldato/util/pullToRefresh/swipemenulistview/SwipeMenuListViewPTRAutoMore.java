/*
 * Every row the list shows is a SwipeMenuLayout, because setAdapter wraps the caller's adapter in
 * SwipeMenuAdapter, which builds each new row's menu through the SwipeMenuCreator. So
 * setMenuCreator must come before rows are built. A gesture starts in startTouch, called on
 * ACTION_DOWN from both onInterceptTouchEvent and onTouchEvent, which records the touched row in
 * touchView and closes any other open row. Later moves past the touch slop settle touchState as a
 * vertical scroll or a horizontal swipe. A swipe moves the row through setOffset, and lifting the
 * finger snaps it open or shut and records it in openView.
 */
package com.soldato.util.pullToRefresh.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show a menu built by the SwipeMenuCreator. Only one row is
 * open at a time; touching another row closes it. Positions given to OnSwipeListener are list
 * positions, those given to OnMenuItemClickListener are adapter positions. Refresh and paging come
 * from the PullRefreshLayout the list sits in.
 */
public class SwipeMenuListViewPTRAutoMore extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * onSwipeStart fires when a move is first judged sideways, and onSwipeEnd fires on the up or
     * cancel that ends it. Both get the position pointToPosition gave at the down.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * touchState stays TOUCH_NONE until a move passes the slop. TOUCH_Y then blocks any swipe
     * until the next down, and TOUCH_X routes every move to the row's offset.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_X = 1;
    private static final int TOUCH_Y = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    /**
     * The distance in pixels a finger must travel before a move counts as a scroll or a swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    private int touchState;
    private int touchPosition;
    /**
     * The row's offset when the swipe began, so dragging an open row continues from its open
     * position instead of jumping back to zero.
     */
    private int startOffset;
    private SwipeMenuLayout touchView;
    /**
     * The single row left open; it is cleared when that row closes or when getView reuses it for
     * another item.
     */
    private SwipeMenuLayout openView;

    public SwipeMenuListViewPTRAutoMore(Context context) {
        this(context, null);
    }

    public SwipeMenuListViewPTRAutoMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListViewPTRAutoMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list holds the wrapper, not the given adapter, so every row it asks for comes back
        // as a SwipeMenuLayout.
        super.setAdapter(new SwipeMenuAdapter(adapter));
    }

    void onMenuClick(SwipeMenuView menuView, int index) {
        // The position comes from the menu view, which getView updates on each bind, so it is the
        // row's current adapter position; the open row closes after the callback.
        onMenuItemClickListener.onMenuItemClick(menuView.getPosition(), menuView.getMenu(), index);
        if (openView != null) {
            openView.smoothTo(false);
            openView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is recorded here as well because, when a child consumes the down, this list's
        // onTouchEvent never receives it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchView != null
                && Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
            // A sideways move over a clickable part of the row still becomes a swipe.
            return true;
        }
        // Otherwise the ListView's own interception applies, such as taking over a vertical
        // scroll.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Example: startOffset 0, finger 100px left of the swipe's start point, so dx is
                // -100 and setOffset(100) shows 100px of menu; setOffset clamps to 0..menuWidth.
                if (touchState == TOUCH_X) {
                    touchView.setOffset(startOffset - (int) dx);
                    return true;
                }
                if (touchState == TOUCH_NONE && touchView != null) {
                    // Vertical is checked first, so a diagonal move past the slop on both axes
                    // scrolls the list rather than swiping.
                    if (Math.abs(dy) > touchSlop) {
                        touchState = TOUCH_Y;
                    } else if (Math.abs(dx) > touchSlop) {
                        touchState = TOUCH_X;
                        // dx is measured from here on rather than from the down, so the row does
                        // not jump by the slop distance when the swipe begins.
                        downX = ev.getX();
                        startOffset = touchView.getOffset();
                        // Keeps the enclosing layout from taking the gesture for its own pull
                        // while the row is being dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // The list forgets the press, so the swipe neither scrolls nor clicks.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        onSwipeListener.onSwipeStart(touchPosition);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_X) {
                    // The row opens only on a lift with more than half the menu shown; a cancel
                    // always closes it. Example: menuWidth 240, offset 121 opens, offset 120
                    // closes.
                    boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && touchView.getOffset() > touchView.getMenuView().menuWidth / 2;
                    touchView.smoothTo(open);
                    openView = open ? touchView : null;
                    touchState = TOUCH_NONE;
                    onSwipeListener.onSwipeEnd(touchPosition);
                    return true;
                }
                break;
        }
        // Taps, long presses and scrolling fall through to the ListView.
        return super.onTouchEvent(ev);
    }

    /**
     * Remembers the row under the finger and closes any other open row.
     */
    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        // pointToPosition gives -1 off the rows; getChildAt then gets an out-of-range index and
        // returns null, so no row can be swiped.
        touchPosition = pointToPosition((int) downX, (int) downY);
        View view = getChildAt(touchPosition - getFirstVisiblePosition());
        // Rows that are not SwipeMenuLayout, such as headers added directly to the list, leave
        // touchView null and never swipe.
        touchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
        // Touching the open row itself leaves it open, so its menu buttons can still be tapped.
        if (openView != null && openView != touchView) {
            openView.smoothTo(false);
            openView = null;
        }
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout with a fresh menu.
     */
    private class SwipeMenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Changes in the wrapped adapter are passed on, so the list redraws when the caller's
            // data changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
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
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            // The inner view of a recycled row goes back to the caller's adapter for reuse.
            View content = adapter.getView(position, layout == null ? null : layout.getContentView(), parent);
            // A new layout and a new menu are built whenever the inner adapter returns a different
            // view. A reused layout is shut, because it may still be open from the item it showed
            // before.
            if (layout == null || content != layout.getContentView()) {
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                layout = new SwipeMenuLayout(getContext(), content, new SwipeMenuView(menu, SwipeMenuListViewPTRAutoMore.this));
            } else {
                if (layout == openView) {
                    openView = null;
                }
                layout.setOffset(0);
            }
            layout.getMenuView().setPosition(position);
            return layout;
        }
    }
}
