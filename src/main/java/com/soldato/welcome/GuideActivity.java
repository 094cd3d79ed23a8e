/*
 * Intro screen that reveals six hidden panels one after another as the user drags the scroll view,
 * then opens login when the enter button is tapped. onCreate hides the panels and installs a touch
 * listener. On each drag event that listener compares the scroll offset with fixed thresholds and
 * uses dmflag to remember which panels are already visible. The density is only logged, and the
 * two conversion helpers are not called from this file.
 */
package com.soldato.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.soldato.R;
import com.soldato.login.LoginActivity;

public class GuideActivity extends Activity {

    /**
     * Panels in reveal order; index i pairs with dmflag[i] and with the i-th threshold in the
     * touch listener.
     */
    LinearLayout dmView[];
    /**
     * Set to 1 once panel i has been shown and never reset, so each panel fades in at most once
     * per activity instance.
     */
    int dmflag[] = {0, 0, 0, 0, 0, 0};
    int trigger[] = {0, 0, 0, 0, 0, 0};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        //overwrite default system activity left-right shift
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        //log screen density
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale;
        scale = dm.density;
        Log.i("guide", String.valueOf(scale));

        // INVISIBLE rather than GONE keeps each panel's space in the layout, so revealing it does
        // not shift the content.
        dmView = new LinearLayout[6];
        dmView[0] = (LinearLayout) findViewById(R.id.guide_dm1);
        dmView[0].setVisibility(View.INVISIBLE);
        dmView[1] = (LinearLayout) findViewById(R.id.guide_dm2);
        dmView[1].setVisibility(View.INVISIBLE);
        dmView[2] = (LinearLayout) findViewById(R.id.guide_dm3);
        dmView[2].setVisibility(View.INVISIBLE);
        dmView[3] = (LinearLayout) findViewById(R.id.guide_dm4);
        dmView[3].setVisibility(View.INVISIBLE);
        dmView[4] = (LinearLayout) findViewById(R.id.guide_dm5);
        dmView[4].setVisibility(View.INVISIBLE);
        dmView[5] = (LinearLayout) findViewById(R.id.guide_dm6);
        dmView[5].setVisibility(View.INVISIBLE);

        final ScrollView mainScroll = (ScrollView) findViewById(R.id.scroll_introduction);
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                Log.i("guide", String.valueOf(mainScroll.getScrollY()));

                // Only drag events are checked, so panels appear only while a finger moves;
                // scrolling that continues after release reveals nothing until the next drag. The
                // else-if chain reveals at most one panel per event: the first whose pixel
                // threshold is reached and whose flag is clear. For example, a drag at scrollY 450
                // shows only panel 0, the next two events show panels 1 and 2, and panel 3 waits
                // for 470.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mainScroll.getScrollY() >= 360 && dmflag[0] == 0) {
                        dmflag[0] = 1;
                        dmView[0].setAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.abc_fade_in));
                        dmView[0].setVisibility(View.VISIBLE);

                    } else if (mainScroll.getScrollY() >= 400 && dmflag[1] == 0) {
                        dmflag[1] = 1;
                        dmView[1].setAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.abc_fade_in));
                        dmView[1].setVisibility(View.VISIBLE);

                    } else if (mainScroll.getScrollY() >= 440 && dmflag[2] == 0) {
                        dmflag[2] = 1;
                        dmView[2].setAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.abc_fade_in));
                        dmView[2].setVisibility(View.VISIBLE);

                    } else if (mainScroll.getScrollY() >= 470 && dmflag[3] == 0) {
                        dmflag[3] = 1;
                        dmView[3].setAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.abc_fade_in));
                        dmView[3].setVisibility(View.VISIBLE);

                    } else if (mainScroll.getScrollY() >= 500 && dmflag[4] == 0) {
                        dmflag[4] = 1;
                        dmView[4].setAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.abc_fade_in));
                        dmView[4].setVisibility(View.VISIBLE);

                    } else if (mainScroll.getScrollY() >= 520 && dmflag[5] == 0) {
                        dmflag[5] = 1;
                        dmView[5].setAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.abc_fade_in));
                        dmView[5].setVisibility(View.VISIBLE);
                    }
                }
                // Returning false leaves the event to the ScrollView, so it still scrolls.
                return false;
            }
        });

        Button guideEnter = (Button) findViewById(R.id.buttonGuideEnter);
        // finish removes the guide, so Back from login does not return to it.
        guideEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 15 dp at density 1.5 is 22.5,
     * plus 0.5 gives 23.
     */
    public int Dp2Px(final Context context, final float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Same rounding in the other direction: 100 px at density 1.5 is 66.67, plus 0.5 truncates to
     * 67.
     */
    public int Px2Dp(final Context context, final float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
