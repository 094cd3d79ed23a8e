/*
 * Drives the two welcome guide screens under Robolectric at xhdpi with synthesized touch events,
 * in one test that builds each activity in turn with setup(). For GuideActivity it checks that no
 * panel shows while the text is scrolled less than 360 pixels, that all six show after a full
 * upward drag, and that the enter button starts LoginActivity. For GuideNewActivity it checks that
 * a click partway down starts nothing, while a tap near the bottom, once the frame is scrolled to
 * its end, shows a toast and starts LoginActivity.
 */
package com.soldato.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GuideTest {
    private static final int[] PANELS = {R.id.guide_dm1, R.id.guide_dm2, R.id.guide_dm3,
            R.id.guide_dm4, R.id.guide_dm5, R.id.guide_dm6};

    @Test
    public void guidesRevealAndOpenLogin() {
        // GuideActivity: a finger drag up scrolls the text; the panels fade in one a move event.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ScrollView scroll = (ScrollView) guide.findViewById(R.id.scroll_introduction);
        assertEquals(0, visiblePanels(guide));
        // The same t serves as down time and event time of every synthesized event, in both
        // activities.
        long t = SystemClock.uptimeMillis();
        // The DOWN at y 900 anchors the drag, and each later MOVE scrolls by its distance from the
        // previous y.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        // There are 45 moves in 20-pixel steps from 880 to 0, so the scroll grows gradually and
        // the panels are checked at each step.
        for (int y = 880; y >= 0; y -= 20) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            // Above 360 pixels of scroll nothing is asserted, since panels may appear one per
            // move.
            if (scroll.getScrollY() < 360) {
                assertEquals(0, visiblePanels(guide));
            }
        }
        assertEquals(6, visiblePanels(guide));
        guide.findViewById(R.id.buttonGuideEnter).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // GuideNewActivity: a tap does nothing until one on the image's last 5 %, scrolled to its end.
        GuideNewActivity guideNew = Robolectric.buildActivity(GuideNewActivity.class).setup().get();
        View image = guideNew.findViewById(R.id.iv_bg_guide);
        // The height asserted here is the scroll target used below.
        assertEquals(image.getLayoutParams().height, image.getHeight());
        ScrollView frame = (ScrollView) guideNew.findViewById(R.id.sv_bg_guide_frame);
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        // Two moves, to 600 and then 300, drag the frame 600 pixels up from the DOWN at 900.
        for (int y = 600; y >= 300; y -= 300) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertTrue(frame.getScrollY() > 0);
        image.performClick();
        assertNull(shadowOf(guideNew).getNextStartedActivity());
        // ScrollView.scrollTo clamps to the largest offset, so asking for the image's full height
        // lands at the end.
        frame.scrollTo(0, image.getHeight());
        // A raw DOWN and UP pair 20 pixels above the frame's bottom edge carries a position, which
        // performClick does not.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, frame.getHeight() - 20, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, frame.getHeight() - 20, 0));
        // The accepted tap shows a toast reading "end", and the started activity is read through
        // TestSupport.nextStarted.
        assertEquals("end", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                TestSupport.nextStarted(guideNew).getComponent().getClassName());
    }

    /**
     * Counts the views in PANELS that are VISIBLE, giving 0 to 6; INVISIBLE and GONE both count as
     * hidden.
     */
    private static int visiblePanels(GuideActivity guide) {
        int n = 0;
        for (int id : PANELS) {
            n += guide.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }
}
