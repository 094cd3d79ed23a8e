/*
 * Exercises the system-notice list for alice. StubServer gets extra notices so the list pages
 * first 10 and then 17 rows. A tap must mark the notice read and then open its act, a web link, or
 * nothing for an act that is gone. Leaving by back or by the toolbar's back icon sets status 2 on
 * system notices. row() scrolls a notice into view before tap() clicks it, so the returned view is
 * the one on screen.
 */
package com.soldato.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.detail.OtherDetailActivity;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.message.SysMessage.SysmsgActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.object.notice.SoldatoNoticeInfo;
import com.soldato.util.pullToRefresh.PullRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysNoticeTest {
    /**
     * Set in each test once the activity exists; the helpers read it.
     */
    private ListView list;

    private void waitForRows(final int count) {
        // getCount counts notices only here, since row() casts every item to SoldatoNoticeInfo.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** Scrolls to the row showing the notice with this id and returns that row. */
    private View row(String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((SoldatoNoticeInfo) list.getAdapter().getItem(i)).getId())) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                // Children are indexed from the first visible position, so position 12 with
                // position 8 at the top is child 4.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no notice " + id);
    }

    private View tap(String id) {
        View row = row(id);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return row;
    }

    @Test
    public void listsPagesAndTapOpensTheLinkAndBackMarksRead() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        for (int i = 10; i < 22; i++) {
            // Adds twelve notices, 910 to 921, where only 912 has type 8 and the rest -1; with 950
            // and 951 that is fourteen system notices, while 952, of type 1, stays out of the
            // list.
            MsgSupport.addNotice("1", "9" + i, i == 12 ? "8" : "-1", "2001-01-01 00:00:" + i, "旧消息 " + i);
        }
        MsgSupport.addNotice("1", "950", "-1", "2002-01-01 00:00:00", "<a href='http://www.example.org/news'>校园新闻</a>");
        MsgSupport.addNotice("1", "951", "-1", "2002-01-01 00:00:01", "<a href='/index.php/act/detail/view/13'>已撤下</a>");
        MsgSupport.addNotice("1", "952", "1", "2003-01-01 00:00:00", "评论不在此列");
        SysmsgActivity activity = Robolectric.buildActivity(SysmsgActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.plaSysmsgList);
        // Page 1 holds 10 rows. The 14 added notices plus the seed's system notices make the 17
        // expected after page 2, so the seed gives 3.
        waitForRows(10);
        // Scrolled to the end, the list asks for page 2 (17 system notices in all).
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        ((PullRefreshLayout) activity.findViewById(R.id.swipe_container)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(17);
        // An invite shows its sender's avatar, also in a row reused from a system notice.
        assertEquals(View.VISIBLE, row("912").findViewById(R.id.ivSysmsgHead).getVisibility());

        // The system link to act 3: marked read, checked, then its detail.
        assertEquals(View.VISIBLE, row("4").findViewById(R.id.ivUnreadSign).getVisibility());
        View row = tap("4");
        // The same row view loses its unread sign at once, before any reload.
        assertEquals(View.GONE, row.findViewById(R.id.ivUnreadSign).getVisibility());
        assertEquals("2", MsgSupport.notice("1", "4").get("status"));
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(SoldatoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra(SoldatoDetailActivity.EXTRA_ID));
        // An attend notice opens its act.
        tap("3");
        assertEquals("5", TestSupport.nextStarted(activity).getStringExtra(SoldatoDetailActivity.EXTRA_ID));
        // Any other link opens in OtherDetailActivity.
        tap("950");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.example.org/news", next.getStringExtra("otherDetailUrl"));
        // A link to an act that no longer exists opens nothing.
        tap("951");
        long end = System.currentTimeMillis() + 1500;
        // Idles the looper for 1.5 s of wall time so a late answer about act 13 can arrive before
        // asserting that no screen started.
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        for (StubServer.M n : StubServer.notices("1")) {
            String type = (String) n.get("type");
            // Types -1, 4 and 8 count as system notices and must be read; 952 (type 1) and other
            // types must keep status 1. The id serves as the failure message.
            boolean system = type.equals("-1") || type.equals("4") || type.equals("8");
            assertEquals(String.valueOf(n.get("id")), system ? "2" : "1", n.get("status"));
        }
    }

    @Test
    public void toolbarBackIconMarksRead() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        SysmsgActivity activity = Robolectric.buildActivity(SysmsgActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
        // The toolbar's back icon is an ImageButton child, so clicking each ImageButton reaches
        // it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals("2", MsgSupport.notice("1", "3").get("status"));
        assertEquals("2", MsgSupport.notice("1", "4").get("status"));
    }
}
