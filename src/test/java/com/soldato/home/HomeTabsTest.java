/*
 * Checks the home screen's tab bar: selecting a tab moves the pager to the same page and
 * reconfigures the toolbar, and an intent extra picks the start tab. It also checks that the type
 * menu still works after the activity is recreated. The exit-on-second-back check depends on real
 * elapsed time rather than the looper, which is why it sleeps. After each tab change the main
 * looper is idled, so posted toolbar updates have run before the toolbar is read.
 */
package com.soldato.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @Test
    public void tabsSwitchPagesAndToolbarAndBackTwiceExits() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.login("alice", "alice123");
        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) home.findViewById(R.id.container);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // Titles are indexed by tab position; slot 0 is unused because the first tab shows a logo
        // instead of a title.
        int[] titles = {0, R.string.tab_center, R.string.tab_message, R.string.tab_more};
        // Visiting tabs 1, 2, 3 and then 0 leaves tab 0 last, so its logo and menu items must come
        // back after the other tabs removed them.
        for (int i : new int[]{1, 2, 3, 0}) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            if (i == 0) {
                assertNotNull(toolbar.getLogo());
                // Either a null or an empty title is accepted for the first tab.
                assertTrue(toolbar.getTitle() == null || toolbar.getTitle().length() == 0);
                assertNotNull(toolbar.getMenu().findItem(R.id.action_type));
                assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
            } else {
                assertNull(toolbar.getLogo());
                assertEquals(home.getString(titles[i]), String.valueOf(toolbar.getTitle()));
                // The other tabs must have no toolbar menu items at all.
                assertEquals(0, toolbar.getMenu().size());
            }
        }

        // Back: a toast; again after more than two seconds: the toast again; then at once: all close
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Toast counts are measured from this baseline because earlier steps may already have
        // shown toasts.
        int toasts = ShadowToast.shownToastCount();
        home.dispatchKeyEvent(back);
        assertEquals(home.getString(R.string.one_more_exit), ShadowToast.getTextOfLatestToast());
        // Sleeping 2.1 seconds puts the next press past the two-second window, so it counts as a
        // new first press and shows the toast again instead of exiting.
        Thread.sleep(2100);
        home.dispatchKeyEvent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // This press follows the previous one at once, inside the window, so no toast is added and
        // the activity finishes.
        home.dispatchKeyEvent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(home.isFinishing());
    }

    @Test
    public void startTabIsTheSelectedOne() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class,
                new Intent().putExtra("current_tab", 2)).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // The current_tab extra of 2 is applied on creation, which selects the third tab.
        assertEquals(2, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void typeMenuOpensAfterRecreation() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.login("alice", "alice123");
        ActivityController<SoldatoHomeActivity> controller = Robolectric.buildActivity(SoldatoHomeActivity.class).setup();
        // Recreating destroys and rebuilds the activity, so controller.get() then returns the new
        // instance, which must still handle the type menu item.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        SoldatoHomeActivity home = controller.get();
        shadowOf(home).clickMenuItem(R.id.action_type);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutSelectType).getVisibility());
    }
}
