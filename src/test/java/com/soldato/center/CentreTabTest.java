/*
 * Runs one long user-centre scenario on Home's second tab. Logged out, it expects a login prompt
 * whose confirm button starts Login. After a login it checks the profile header, the attended acts
 * and the cached avatar. It switches the list through the header's created, collected and inner
 * buttons, and edits StubServer data before each pull to refresh. It checks the error toast when
 * the session store fails, a reload on a connectivity change, and that the ticket button starts
 * one ticket screen only.
 */
package com.soldato.center;

import static com.soldato.center.Centre.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soldato.*;
import com.soldato.login.LoginActivity;
import com.soldato.movie.ticket.MovieTicketActivity;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CentreTabTest {
    @Test
    public void centreShowsLoginDialogOrProfileAndActLists() throws Exception {
        Centre.start(null);
        ShadowAlertDialog.reset();   // the start's warm-up ProgressDialog is not the dialog awaited
        Centre out = Centre.open();
        // The login prompt appears only after background work, so the looper runs until an alert
        // dialog exists.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录，请先登录", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(out.home).getComponent().getClassName());

        // login stores the session through DataUtil, so the next Home opened counts as logged in.
        TestSupport.login("alice", "alice123");
        // The collected list is read from the local provider, so this act appears there without
        // StubServer knowing it.
        Centre.collect(out.home, "9", "旧书义卖");
        Centre c = Centre.open();
        // The list and the header fill separately in the background, so the wait covers both.
        TestSupport.idleUntil(() -> c.names().equals(Centre.ALICE_ATTENDS) && text(c.list, R.id.textViewUserName).equals("alice"));
        assertEquals("Email:alice@example.com 学号：5130309001 手机：13800000001", text(c.list, R.id.textViewUserEmail)
                + " " + text(c.list, R.id.textViewUserNum) + " " + text(c.list, R.id.textViewUserPhone));
        // The avatar counts as loaded once its URI has a key in the image loader's memory cache.
        TestSupport.idleUntil(() -> !MemoryCacheUtils.findCacheKeysForImageUri(
                "http://campus-events.example/upload/avatar/1.png", ImageLoader.getInstance().getMemoryCache()).isEmpty());

        c.list.findViewById(R.id.textViewCreate).performClick();   // act 13 has status 2: not listed
        TestSupport.idleUntil(() -> c.names().equals(Arrays.asList("摄影社外拍活动", "桌游之夜")));
        c.list.findViewById(R.id.imageButtonCollect).performClick();
        TestSupport.idleUntil(() -> c.names().equals(Collections.singletonList("旧书义卖")));
        c.list.findViewById(R.id.textViewInner).performClick();
        TestSupport.idleUntil(() -> c.names().equals(Collections.singletonList("社区义务支教")));
        // Two acts' records change on StubServer, so the pull must show a list rebuilt from the
        // new data.
        StubServer.act("4").put("status", 3);
        StubServer.act("7").put("inner", true);
        c.pull();
        TestSupport.idleUntil(() -> c.names().equals(Collections.singletonList("羽毛球友谊赛")));
        Object sessions = StubServer.db().remove("sessions");   // the stand-in's session store fails: it answers 500
        c.pull();
        TestSupport.idleUntil(() -> "error code 500".equals(ShadowToast.getTextOfLatestToast()));
        // The session table is restored so the reload and ticket steps can succeed.
        StubServer.db().put("sessions", sessions);

        // no mobile radio, on Wi-Fi: a connectivity change reloads the centre
        ConnectivityManager network = (ConnectivityManager) c.home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi is reported as connected, with no mobile network at all.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The email changes on StubServer, so a reload shows up in the header.
        StubServer.user("alice").put("email", "alice@campus.example");
        c.home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleUntil(() -> text(c.list, R.id.textViewUserEmail).equals("Email:alice@campus.example"));

        c.list.findViewById(R.id.imageButtonTicket).performClick();
        assertEquals(MovieTicketActivity.class.getName(), TestSupport.nextStarted(c.home).getComponent().getClassName());
        c.pull();   // a reload while tickets are selected opens no second ticket screen
        // The start seen earlier was already taken from the queue, so null means the pull started
        // nothing new.
        assertNull(shadowOf(c.home).getNextStartedActivity());
    }
}
