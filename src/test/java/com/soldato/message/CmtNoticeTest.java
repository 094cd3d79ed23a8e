/*
 * Tests CmtMessageActivity, the comment notice screen, for alice. The first test checks that the
 * list shows two notices newest first with their texts. Tapping one must mark it read in the
 * server store, as MsgSupport.notice shows, open that act's comment list and grey the row. The
 * second test adds ten newer notices, four of them read, then uses MsgSupport.greyUnreadRows to
 * check the colour of unread rows drawn in recycled read rows.
 */
package com.soldato.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.detail.comment.SoldatoCmtListActivity;
import com.soldato.message.CmtMessage.CmtMessageActivity;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmtNoticeTest {
    @Test
    public void listsCommentNoticesAndTapOpensTheActsComments() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        CmtMessageActivity activity = Robolectric.buildActivity(CmtMessageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.plaSysmsgList);
        // Waits for the adapter and for two laid-out rows.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // Newest first: carol's reply on act 1, then bob's comment on alice's act 5 (types 1 and 2 only).
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.textViewMessage1);
        // Only the ending of the text is compared, after the part naming the sender.
        assertTrue(title.getText().toString().endsWith(" 在活动 人工智能入门讲座 中回复了你 "));
        assertEquals("您的活动 摄影社外拍活动 有了新评论",
                ((TextView) list.getChildAt(1).findViewById(R.id.textViewMessage1)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Status 2 is read and 1 unread: the tapped notice changed and the other did not.
        assertEquals("2", MsgSupport.notice("1", "1").get("status"));
        assertEquals("1", MsgSupport.notice("1", "2").get("status"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoldatoCmtListActivity.class.getName(), next.getComponent().getClassName());
        // The extras carry the act id and the act's title.
        assertEquals("1", next.getStringExtra("id"));
        assertEquals("人工智能入门讲座", next.getStringExtra("title"));
        // Idling lets the list redraw after the notice is marked read.
        shadowOf(Looper.getMainLooper()).idle();
        title = (TextView) list.getChildAt(0).findViewById(R.id.textViewMessage1);
        // The read row is drawn in Color.GRAY.
        assertEquals(Color.GRAY, title.getCurrentTextColor());
    }

    @Test
    public void unreadRowsKeepTheirColourInRowsReusedFromReadOnes() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        // Ten comment notices newer than the seed; the four newest, at the top, are read.
        for (int i = 10; i < 20; i++) {
            // Seconds 10 to 19 of a far-future minute make these notices the newest; 10 to 15 get
            // status 1 and 16 to 19 get status 2, so the four newest are read.
            MsgSupport.addNotice("1", "9" + i, "2", "2099-01-01 00:00:" + i, "评论 " + i).put("status", i < 16 ? "1" : "2");
        }
        CmtMessageActivity activity = Robolectric.buildActivity(CmtMessageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.plaSysmsgList);
        // childCount above zero waits only for the first layout.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // greyUnreadRows counts unread rows shown grey; zero means rows reused from read ones do
        // not keep the read colour.
        assertEquals(0, MsgSupport.greyUnreadRows(list, R.id.textViewMessage1));
    }
}
