/*
 * A TextView styled in code as a red oval with white 10sp centred text; setBadgeNum is the only
 * way it shows, and any count of zero or less hides it.
 */
package com.soldato.util.photoview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small red circle showing a count; hidden while the count is 0. Counts above 99 show "99+".
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // Four density-independent pixels of side padding, for example 8 pixels at density 2, and
        // none at top or bottom.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        // Starts hidden, so a badge shows nothing until a positive count is set.
        setBadgeNum(0);
    }

    public void setBadgeNum(int num) {
        if (num <= 0) {
            // GONE rather than INVISIBLE, so a hidden badge takes no room in its parent's layout;
            // negative counts are treated like zero.
            setVisibility(GONE);
        } else {
            setText(num > 99 ? "99+" : String.valueOf(num));
            setVisibility(VISIBLE);
        }
    }
}
