package com.soldato.util;

import android.support.v7.app.ActionBar;

public class ViewUtil {

    /**
     * Shows layoutRes as the custom view of the bar, in place of its title; read it back through
     * bar.getCustomView().
     */
    public static void customizeActionBar(ActionBar bar, int layoutRes) {
        bar.setCustomView(layoutRes);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
    }
}
