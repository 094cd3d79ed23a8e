/*
 * Checks that a user already signed up for act 1 can quit by tapping the status button. The label
 * then returns to the sign-up text, the member count falls from 2/100 to 1/100, and only the
 * member with uid 2 remains on the server.
 */
package com.soldato.detail;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuitActTest {
    @Test
    public void signedUpUserQuitsFromTheStatusButton() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        SoldatoDetailActivity detail = ActDetailTest.open("1");
        final TextView status = (TextView) detail.findViewById(R.id.btDetailActStatus);
        assertEquals("已报名，点击退出", status.getText().toString());
        assertEquals("2/100", ActDetailTest.text(detail, R.id.tvDetailMemberNumber));

        status.performClick();
        // The quit request completes asynchronously, so the test waits for the label to change
        // before checking the toast and the count.
        TestSupport.idleUntil(() -> status.getText().toString().equals("我要报名"));
        assertEquals("已退出活动", ShadowToast.getTextOfLatestToast());
        assertEquals("1/100", ActDetailTest.text(detail, R.id.tvDetailMemberNumber));
        for (Map<String, Object> member : StubServer.members("1")) {
            assertEquals("2", member.get("uid"));
        }
    }
}
