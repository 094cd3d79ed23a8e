/*
 * A touch listener on the guide image sorts each touch event's y position into height bands and
 * sets the enable flag. The image's click listener opens login only while that flag is set. The
 * band height is taken from the image's layout params when the screen is created.
 */
package com.soldato.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.login.LoginActivity;

/**
 * Guide screen whose image starts login only after a touch has reached its last 5 percent of
 * height.
 */
public class GuideNewActivity extends Activity {
    private ScrollView bg_guide_frame;
    private ImageView bg_guide;
    /**
     * Layout height in pixels. If the layout uses MATCH_PARENT or WRAP_CONTENT this value is
     * negative, no band below can match, and enable never turns on.
     */
    private int height = 0;
    /**
     * Set true by a touch in the last band and false by either middle band; touches elsewhere
     * leave it unchanged.
     */
    private boolean enable = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_new);

        bg_guide = (ImageView) findViewById(R.id.iv_bg_guide);
        ViewGroup.LayoutParams params = bg_guide.getLayoutParams();
        height = params.height;

        bg_guide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                float position = event.getY();
                // With height 2000 the bands are [1000, 1200), [1400, 1600) and [1900, 2000).
                // Every event of a touch is checked, so the up event of a tap sets the flag before
                // the click that tap produces.
                if (position >= height * 0.5 && position < height * 0.6) {
                    Toast.makeText(GuideNewActivity.this, "0.5 - 0.6", Toast.LENGTH_LONG).show();
                    enable = false;
                } else if (position >= height * 0.7 && position < height * 0.8) {
                    Toast.makeText(GuideNewActivity.this, "0.7 - 0.8", Toast.LENGTH_LONG).show();
                    enable = false;

                } else if (position >= height * 0.95 && position < height) {
                    Toast.makeText(GuideNewActivity.this, "end", Toast.LENGTH_LONG).show();
                    enable = true;
                }
                // Returning false leaves the touch to the view, so a tap still clicks it.
                return false;
            }
        });

        bg_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clicks do nothing until a touch has set enable.
                if (enable) {
                    Intent intent = new Intent();
                    intent.setClass(GuideNewActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        bg_guide_frame = (ScrollView) findViewById(R.id.sv_bg_guide_frame);
    }
}
