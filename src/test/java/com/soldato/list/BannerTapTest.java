/*
 * Drives the home screen's banner pager under Robolectric and checks what tapping a banner starts.
 * An act banner starts SoldatoDetailActivity with the act id. A link banner starts
 * OtherDetailActivity with its URL. The server is started and reset first, so the banners and the
 * list come from a known seed.
 */
package com.soldato.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.detail.OtherDetailActivity;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTapTest {
    @Test
    public void bannerOpensItsActOrItsLink() {
        TestSupport.startServer();
        StubServer.reset();
        SoldatoHomeActivity home = HomeList.open();
        ViewPager banners = (ViewPager) home.findViewById(R.id.viewPagerHot);
        // Waits until the adapter holds three banners and page 0's view, found by its tag, has
        // been built; tapping before that would find null.
        TestSupport.idleUntil(() -> banners.getAdapter().getCount() == 3 && banners.findViewWithTag(0) != null);

        // banner 1 links to act 1's page
        banners.findViewWithTag(0).performClick();
        // getNextStartedActivity takes the intent that the click queued off the queue, so each
        // check reads only the activity started by the tap just before it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SoldatoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra(SoldatoDetailActivity.EXTRA_ID));

        // banner 3 links to a news page
        banners.setCurrentItem(2, false);
        // Paging without animation still builds the new page only on a later looper pass, so the
        // test waits for the view tagged 2 before clicking it.
        TestSupport.idleUntil(() -> banners.findViewWithTag(2) != null);
        banners.findViewWithTag(2).performClick();
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OtherDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://campus-events.example/index.php/news/12", intent.getStringExtra("otherDetailUrl"));
    }
}
