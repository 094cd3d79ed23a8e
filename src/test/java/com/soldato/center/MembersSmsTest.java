/*
 * Runs the member-management screen for act 1 from start to finish against StubServer. It waits
 * for the member total, checks the first row's text and that its avatar loads, and then tries
 * selection and sending on the screen. A text typed in SendShortMsgActivity then reaches the
 * server's SMS log. A second manage screen, opened with team id "0", refuses both select-all and
 * sending. Every step relies on the state the step before it left, so the order matters.
 */
package com.soldato.center;

import static org.junit.Assert.*;
import static com.soldato.center.Centre.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.*;
import com.soldato.center.manage.*;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MembersSmsTest {
    @Test
    public void membersAreListedChosenAndSentAShortMessage() throws Exception {
        Centre.start("carol");
        Activity manage = Robolectric.buildActivity(ManageCreateActivity.class, manageIntent("7")).setup().get();
        View root = manage.getWindow().getDecorView();
        // The total label shows "共 2 人 " only after both members have loaded, so it marks the
        // point where the rows can be read.
        TestSupport.idleUntil(() -> text(root, R.id.textViewShowTotalNum).equals("共 2 人 "));
        ListView list = (ListView) manage.findViewById(R.id.listViewMembers);
        // ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers.
        // Unwrapping it gives the app's adapter, whose getView builds the rows checked below.
        ManageMemberListAdapter rows = (ManageMemberListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, list);
        // The create time is read from the server data instead of being written in, so the
        // expected row text matches what the server holds.
        assertEquals("真实姓名:李晓华 报名时间:" + StubServer.members("1").get(0).get("create_time") + " 用户名:alice",
                text(row, R.id.textViewRealName) + " " + text(row, R.id.textViewCreateTime) + " " + text(row, R.id.textViewUserName));
        row.findViewById(R.id.layoutMemberInfo).performClick();   // opens the member's detail and avatar
        // A lambda can only capture effectively final locals, so the row built inside the wait is
        // handed out through a one-slot array.
        View[] open = new View[1];
        // A fresh row is built on each poll, so it shows the adapter's state after the click
        // instead of the state of the row built before it.
        TestSupport.idleUntil(() -> (open[0] = rows.getView(0, null, list)).findViewById(R.id.layoutMemberDetail).getVisibility() == View.VISIBLE);
        ImageView avatar = (ImageView) open[0].findViewById(R.id.imageViewUserImg);
        // This is the drawable shown before the image arrives; the wait below passes once the
        // loader has replaced it.
        Drawable placeholder = avatar.getDrawable();
        // ImageLoader records the URI it is loading for this view. The prefix check passes
        // whatever follows the "_".
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar).startsWith("http://events-portal.example/upload/avatar/1.png_"));
        TestSupport.idleUntil(() -> avatar.getDrawable() != placeholder);

        manage.findViewById(R.id.textViewEditSelected).performClick();
        manage.findViewById(R.id.linearLayoutSendShortMsg).performClick();
        // Edit mode is on but nothing is selected yet, so sending is refused with the "select
        // members first" toast.
        assertEquals("请先选择要发送的成员", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.checkboxSelectAll).performClick();
        assertEquals("已选 2 人", text(root, R.id.textViewShowSelectedNum));
        // The second click clears select-all, so that only one member is picked by hand next.
        manage.findViewById(R.id.checkboxSelectAll).performClick();
        // Row 1 is the second member; ticking it alone brings the count to 1.
        rows.getView(1, null, list).findViewById(R.id.checkboxMember).performClick();
        assertEquals("已选 1 人", text(root, R.id.textViewShowSelectedNum));
        manage.findViewById(R.id.linearLayoutSendShortMsg).performClick();
        // The SMS screen is built from the intent the manage screen started, so it gets whatever
        // the manage screen put into it.
        Intent next = TestSupport.nextStarted(manage);

        Activity sms = Robolectric.buildActivity(SendShortMsgActivity.class, next).setup().get();
        sms.findViewById(R.id.btShortMsgSend).performClick();
        // With no content typed, the send is refused with the "content cannot be empty" toast.
        TestSupport.idleUntil(() -> "短信内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) sms.findViewById(R.id.etShortMsgContent)).setText("讲座改到三楼报告厅");
        sms.findViewById(R.id.btShortMsgSend).performClick();
        // Success shows a toast and also finishes the screen, so both are awaited together.
        TestSupport.idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()) && sms.isFinishing());
        // The log holds exactly one entry: the one selected member's mobile with the typed text.
        assertEquals("[{mobile=13800000002, content=讲座改到三楼报告厅}]", StubServer.sms().toString());

        // From here on, AsyncTasks are queued on a paused executor and never run.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());   // its members stay loading
        Activity noRight = Robolectric.buildActivity(ManageCreateActivity.class, manageIntent("0")).setup().get();
        CheckBox all = (CheckBox) noRight.findViewById(R.id.checkboxSelectAll);
        all.performClick();
        // Select-all does not stay checked on the screen opened with team id "0".
        assertFalse(all.isChecked());
        noRight.findViewById(R.id.linearLayoutSendShortMsg).performClick();
        // Sending from that screen only shows the "no permission to send SMS" toast.
        assertEquals("没有发送短信的权限", ShadowToast.getTextOfLatestToast());
    }

    /** The centre's "manage" entry for act 1, with the team id its list gave. */
    static Intent manageIntent(String teamId) {
        // Only the team id differs between callers: "7" gives the screen that can send, and "0"
        // the one that refuses.
        return new Intent(RuntimeEnvironment.getApplication(), ManageCreateActivity.class)
                .putExtra("actId", "1").putExtra("team_id", teamId);
    }
}
