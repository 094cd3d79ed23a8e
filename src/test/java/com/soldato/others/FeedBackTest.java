/*
 * Checks the feedback screen. With a logged-in profile, the phone field is prefilled from the stub
 * user. An empty submission gets the failure toast and the screen stays open. A filled one gets
 * the thanks toast and finishes the screen, and the stub server stores it with the user's uid,
 * title, phone and content.
 */
package com.soldato.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    @Test
    public void feedbackIsPostedAndThanked() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");

        // Opened from the More tab's feedback row.
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText phone = (EditText) screen.findViewById(R.id.et_feed_back_phone);
        // The phone field starts out holding the stub user's phone.
        assertEquals(StubServer.user("alice").get("phone"), phone.getText().toString());

        // An empty content is refused by the server: the screen says so and stays.
        screen.findViewById(R.id.btn_feed_back_submit).performClick();
        // The empty submit still goes out and is refused, so the wait is for the failure toast.
        TestSupport.idleUntil(() -> "发送失败了...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_feed_back_title)).setText("签到问题");
        ((EditText) screen.findViewById(R.id.et_feed_back_content)).setText("扫码后没有反应");
        screen.findViewById(R.id.btn_feed_back_submit).performClick();
        TestSupport.idleUntil(() -> "感谢您的意见".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // Index 0 must be this post, because the refused empty one was not stored.
        Map<String, Object> stored = StubServer.feedback().get(0);
        // uid 1 is the logged-in user's id in the stub.
        assertEquals("1", stored.get("uid"));
        assertEquals("签到问题", stored.get("title"));
        assertEquals(phone.getText().toString(), stored.get("phone"));
        assertEquals("扫码后没有反应", stored.get("content"));
    }
}
