/*
 * Drives the comment flow from an act's detail screen: the comment button opens the comment list,
 * whose rows are read through its adapter, and the write button opens the compose screen. After
 * the compose screen sends a comment and finishes, its result code is handed back to the list,
 * which must reload and show the new comment third. The server is started and reset before logging
 * in, so act 1 has exactly its two seeded comments when the list first loads.
 */
package com.soldato.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.detail.comment.SoldatoCmtListActivity;
import com.soldato.detail.comment.SoldatoCommentActivity;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    @Test
    public void commentsAreListedAndANewOneIsPostedAndListed() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        SoldatoDetailActivity detail = ActDetailTest.open("1");
        detail.findViewById(R.id.btDetailComment).performClick();
        Intent next = TestSupport.nextStarted(detail);
        assertEquals(SoldatoCmtListActivity.class.getName(), next.getComponent().getClassName());
        SoldatoCmtListActivity list = Robolectric.buildActivity(SoldatoCmtListActivity.class, next).setup().get();
        assertEquals("人工智能入门讲座", ((TextView) list.findViewById(R.id.tvCmtListTitle)).getText().toString());
        final ListView rows = (ListView) list.findViewById(R.id.lvCmtList);
        // Rows load asynchronously, so the test waits until the adapter exists and holds the two
        // seeded comments before reading them.
        waitForRows(rows, 2);
        assertEquals("请问需要自带电脑吗？", row(rows, 0, android.R.id.text2));
        // The title text holds the author part, then a double space and more text; splitting on
        // the double space keeps only the author part.
        assertEquals("张婷 回复 王明", row(rows, 1, android.R.id.text1).split("  ")[0]);

        list.findViewById(R.id.btCmtWrite).performClick();
        // The compose screen is started for a result, so its intent is taken from the for-result
        // queue rather than the plain started-activity one.
        Intent write = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SoldatoCommentActivity.class.getName(), write.getComponent().getClassName());
        final SoldatoCommentActivity comment = Robolectric.buildActivity(SoldatoCommentActivity.class, write)
                .setup().get();
        ((EditText) comment.findViewById(R.id.etComment)).setText("我能带朋友来吗？");
        comment.findViewById(R.id.btCommentSend).performClick();
        TestSupport.idleUntil(() -> comment.isFinishing());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment is the third stored for act 1, at index 2 after the two seeded ones; its
        // uid and type are checked as the server stored them.
        Map<String, Object> stored = StubServer.comments("1").get(2);
        assertEquals("1", stored.get("uid"));
        assertEquals("2", stored.get("type"));

        // Handing the compose screen's own result code back to the list is what is expected to
        // make it refetch and reach three rows.
        shadowOf(list).receiveResult(write, shadowOf(comment).getResultCode(), null);
        waitForRows(rows, 3);
        assertEquals("李晓华", row(rows, 2, android.R.id.text1).split("  ")[0]);
        assertEquals("我能带朋友来吗？", row(rows, 2, android.R.id.text2));
    }

    /**
     * Waits through TestSupport.idleUntil until the adapter reports exactly count rows; the match
     * is exact, so extra rows fail the wait just as missing ones do.
     */
    private static void waitForRows(final ListView rows, final int count) {
        TestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
    }

    /**
     * Builds a fresh row view from the adapter, passing no recycled view, and reads the text of
     * the child with the given id. This works even for rows the ListView has not laid out.
     */
    private static String row(ListView rows, int position, int id) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }
}
