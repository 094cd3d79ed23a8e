package com.soldato.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.detail.comment.SoldatoCommentActivity;
import com.soldato.message.SixinMessage.SixinActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.object.notice.SoldatoNoticeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SixinNoticeTest {
    private ListView list;

    /** Rows between the pull header and the load-more footer. */
    private int rows() {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
    }

    /** Taps the notice with this id and returns the dialog it opens. */
    private Dialog tap(String id) {
        for (int i = 1; i <= rows(); i++) {
            if (id.equals(((SoldatoNoticeInfo) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(null, i, i);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no notice " + id);
    }

    private void waitForRows(int count) {
        TestSupport.idleUntil(() -> rows() == count);
    }

    /** Clicks a dialog button, then waits for the list the dismissed dialog reloads. */
    private void clickAndReload(Dialog dialog, int button) {
        Object shown = list.getAdapter();
        dialog.findViewById(button).performClick();
        TestSupport.idleUntil(() -> list.getAdapter() != shown);
    }

    @Test
    public void listsPrivateNoticesAndTapOffersDeleteViewReply() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        for (int i = 10; i < 16; i++) {
            MsgSupport.addNotice("1", "9" + i, "3", "2001-01-01 00:00:" + i, "私信 " + i);
        }
        MsgSupport.notice("1", "915").put("act_id", "13");
        SixinActivity activity = Robolectric.buildActivity(SixinActivity.class, new Intent()).setup().get();
        list = (ListView) activity.findViewById(R.id.plaSysmsgList);
        // Page 1 holds alice's 10 newest notices, 5 of them private; the footer loads page 2.
        waitForRows(5);
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView footer = (TextView) list.getChildAt(list.getChildCount() - 1);
        assertEquals("点击加载更多", footer.getText().toString());
        // A frame measures the list, page 2 arrives meanwhile, then the frame lays the list out.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        footer.performClick();
        long end = System.currentTimeMillis() + 2000;
        while (rows() == 5 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        waitForRows(7);

        // View the act: marked read at the tap, then the detail.
        Dialog dialog = tap("6");
        assertEquals("2", MsgSupport.notice("1", "6").get("status"));
        clickAndReload(dialog, R.id.button2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoldatoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra(SoldatoDetailActivity.EXTRA_ID));
        assertEquals(5, rows());
        // An act that is gone: a toast and no screen.
        clickAndReload(tap("915"), R.id.button2);
        assertEquals(activity.getString(R.string.soldato_act_status_noexists), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Reply: the comment screen with the notice's act, id and sender.
        clickAndReload(tap("6"), R.id.button3);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoldatoCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("cmtType", 0));
        assertEquals("5", next.getStringExtra("actId"));
        assertEquals("6", next.getStringExtra("cmtId"));
        assertEquals("2", next.getStringExtra("toSomebody"));
        // Delete: gone from the stand-in and, after the reload, from the list (911 moves up to page 1).
        clickAndReload(tap("6"), R.id.button1);
        assertNull(MsgSupport.notice("1", "6"));
        assertEquals(5, rows());
        assertEquals("915", ((SoldatoNoticeInfo) list.getAdapter().getItem(1)).getId());
        assertEquals("911", ((SoldatoNoticeInfo) list.getAdapter().getItem(5)).getId());
    }

    @Test
    public void unreadRowsKeepTheirColourInRowsReusedFromReadOnes() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        // Ten private notices newer than the seed; the four newest, at the top, are read.
        for (int i = 10; i < 20; i++) {
            MsgSupport.addNotice("1", "9" + i, "3", "2099-01-01 00:00:" + i, "私信 " + i).put("status", i < 16 ? "1" : "2");
        }
        SixinActivity activity = Robolectric.buildActivity(SixinActivity.class, new Intent()).setup().get();
        list = (ListView) activity.findViewById(R.id.plaSysmsgList);
        waitForRows(10);
        assertEquals(0, MsgSupport.greyUnreadRows(list, R.id.tvSenderName));
    }
}
