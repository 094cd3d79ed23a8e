package com.soldato.util.photoview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text tag wrapped in a rounded frame of the colour given to setWrapColor.
 */
public class WrapTextView extends TextView {

    public WrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWrapColor(int color) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(3 * density);
        frame.setStroke(Math.max(1, (int) density), color);
        setBackgroundDrawable(frame);
    }
}
