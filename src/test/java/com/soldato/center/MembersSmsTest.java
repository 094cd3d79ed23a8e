package com.soldato.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.center.manage.ManageCreateActivity;
import com.soldato.center.manage.ManageMemberListAdapter;
import com.soldato.center.manage.SendShortMsgActivity;
import com.soldato.stub.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MembersSmsTest {
    @Test
    public void membersAreListedChosenAndSentAShortMessage() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.login("carol", "carol123");
        final ManageCreateActivity manage = Robolectric.buildActivity(ManageCreateActivity.class, manageIntent("7")).setup().get();
        TestSupport.idleUntil(() -> text(manage, R.id.textViewShowTotalNum).equals("共 2 人 "));
        ListView list = (ListView) manage.findViewById(R.id.listViewMembers);
        final ManageMemberListAdapter rows = (ManageMemberListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, list);
        assertEquals("真实姓名:李晓华", text(row, R.id.textViewRealName));
        assertEquals("报名时间:" + StubServer.members("1").get(0).get("create_time"), text(row, R.id.textViewCreateTime));
        assertEquals("用户名:alice", text(row, R.id.textViewUserName));
        row.findViewById(R.id.layoutMemberInfo).performClick();   // the member's detail and avatar
        final View[] open = new View[1];
        TestSupport.idleUntil(() -> (open[0] = rows.getView(0, null, list)).findViewById(R.id.layoutMemberDetail).getVisibility() == View.VISIBLE);
        assertEquals("姓名:李晓华", ((ListView) open[0].findViewById(R.id.listViewMemberDetail)).getAdapter().getItem(0));
        TestSupport.idleUntil(() -> !MemoryCacheUtils.findCacheKeysForImageUri(
                "http://events-portal.example/upload/avatar/1.png", ImageLoader.getInstance().getMemoryCache()).isEmpty());

        manage.findViewById(R.id.textViewEditSelected).performClick();
        manage.findViewById(R.id.linearLayoutSendShortMsg).performClick();
        assertEquals("请先选择要发送的成员", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.checkboxSelectAll).performClick();
        assertEquals("已选 2 人", text(manage, R.id.textViewShowSelectedNum));
        manage.findViewById(R.id.checkboxSelectAll).performClick();
        rows.getView(1, null, list).findViewById(R.id.checkboxMember).performClick();
        assertEquals("已选 1 人", text(manage, R.id.textViewShowSelectedNum));
        manage.findViewById(R.id.linearLayoutSendShortMsg).performClick();
        Intent next = TestSupport.nextStarted(manage);
        assertEquals(SendShortMsgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("teamId"));
        assertEquals("13800000002", new JSONArray(next.getStringExtra("users")).getJSONObject(0).getString("mobile"));

        final SendShortMsgActivity sms = Robolectric.buildActivity(SendShortMsgActivity.class, next).setup().get();
        sms.findViewById(R.id.btShortMsgSend).performClick();
        TestSupport.idleUntil(() -> "短信内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) sms.findViewById(R.id.etShortMsgContent)).setText("讲座改到三楼报告厅");
        sms.findViewById(R.id.btShortMsgSend).performClick();
        TestSupport.idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sms.isFinishing());
        assertEquals(1, StubServer.sms().size());
        assertEquals("13800000002", StubServer.sms().get(0).get("mobile"));
        assertEquals("讲座改到三楼报告厅", StubServer.sms().get(0).get("content"));

        ManageCreateActivity noRight = Robolectric.buildActivity(ManageCreateActivity.class, manageIntent("0")).setup().get();
        noRight.findViewById(R.id.linearLayoutSendShortMsg).performClick();
        assertEquals("没有发送短信的权限", ShadowToast.getTextOfLatestToast());
    }

    /** The centre's "manage" entry for act 1, with the team id the list gave. */
    static Intent manageIntent(String teamId) {
        return new Intent(RuntimeEnvironment.getApplication(), ManageCreateActivity.class).putExtra("actId", "1")
                .putExtra("team_id", teamId).putExtra("act_name", "人工智能入门讲座")
                .putExtra("start_time", (String) StubServer.act("1").get("start_time"))
                .putExtra("location", (String) StubServer.act("1").get("location"));
    }

    static String text(Object in, int id) {
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
