/*
 * Checks the home list of acts: the banner pager's three images, the fields and status colours of
 * rows in hot order, pull-to-refresh, and paging at the end of the list. Acts are read through the
 * HomeList helpers. Refresh and paging are awaited through HomeList.shows with act 1 and a count
 * of 10, then 11. Act 1's view count on the server is raised before the pull, so the refetched
 * data differs from the first load.
 */
package com.soldato.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActListTest {
    @Test
    public void listShowsBannersAndActsPullRefreshesAndEndLoadsNextPage() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        SoldatoHomeActivity home = HomeList.open();
        ViewPager banners = (ViewPager) home.findViewById(R.id.viewPagerHot);
        // Banners load asynchronously; the wait requires the first banner page, tagged 0, to hold
        // a loaded 32-pixel-wide bitmap.
        TestSupport.idleUntil(() -> banners.getAdapter().getCount() == 3 && banners.findViewWithTag(0) != null
                && ((ImageView) banners.findViewWithTag(0)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) banners.findViewWithTag(0)).getDrawable()).getBitmap().getWidth() == 32);

        // hot order: 3 (860 views), 6 (410), 10 (330), ...
        ListView list = HomeList.list(home);
        View row = HomeList.row(list, 3);
        assertEquals("职业规划讲座", HomeList.text(row, R.id.textTitle));
        // The time range is matched by pattern rather than exact text, so only the clock times are
        // fixed; the dates and weekday may vary.
        assertTrue(HomeList.text(row, R.id.textViewActTime)
                .matches("\\d\\d-\\d\\d\\(周.\\) 15:00:00至\\d\\d-\\d\\d\\(周.\\) 17:00:00"));
        // Location, organization, view count and joined count are joined with spaces so all four
        // are checked in one assert.
        assertEquals("教学楼101 就业指导中心 330 0", HomeList.text(row, R.id.textViewLocation) + " "
                + HomeList.text(row, R.id.textViewOrganization) + " " + HomeList.text(row, R.id.textViewWatch)
                + " " + HomeList.text(row, R.id.textViewJoined));
        // The deadline text must hold a single-digit day count.
        assertTrue(HomeList.text(row, R.id.textViewDeadline).matches("\\d天后结束"));
        assertEquals("报名中", HomeList.text(row, R.id.textViewType));
        // The open act's status text is red, while the ended act checked next is grey.
        assertEquals(home.getResources().getColor(R.color.act_type_red),
                ((TextView) row.findViewById(R.id.textViewType)).getCurrentTextColor());
        row = HomeList.row(list, 2);
        assertEquals("活动已结束 已结束", HomeList.text(row, R.id.textViewDeadline) + " "
                + HomeList.text(row, R.id.textViewType));
        assertEquals(home.getResources().getColor(R.color.act_type_grey),
                ((TextView) row.findViewById(R.id.textViewType)).getCurrentTextColor());

        // pull down from the top: the list is fetched again
        StubServer.act("1").put("view_count", "5000");
        HomeList.row(list, 0);
        View pull = (View) list.getParent();
        // The drag runs over the list's parent, from near its top to near its bottom, and pending
        // view animations are then ended before waiting for new data.
        TestSupport.drag(pull, pull.getWidth() / 2f, 10, pull.getWidth() / 2f, pull.getHeight() - 10);
        TestSupport.endViewAnimations((ViewGroup) pull);
        TestSupport.idleUntil(HomeList.shows(home, "1", 10));

        // the end of the list asks for offset 10: the last act; after it nothing more comes
        TestSupport.scrollToEnd(list);
        TestSupport.idleUntil(HomeList.shows(home, "1", 11));
        // The act at index 10, the eleventh, is act 5.
        assertEquals("5", HomeList.acts(home).get(10).getActId());
        TestSupport.scrollToEnd(list);
        // The half-second sleep gives a second end-of-list request time to start; the footer being
        // removed and the count staying at 11 show that nothing more was added.
        Thread.sleep(500);
        TestSupport.idleUntil(() -> list.getFooterViewsCount() == 0);
        assertEquals(11, HomeList.acts(home).size());
    }
}
