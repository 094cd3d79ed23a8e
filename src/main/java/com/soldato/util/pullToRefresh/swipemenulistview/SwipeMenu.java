package com.soldato.util.pullToRefresh.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row shows when it is swiped left, in the order they were added.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
