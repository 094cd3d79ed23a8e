/*
 * Logs alice into the message tab and checks that the private-message badge shows "1". Peer "3"
 * then sends her a chat message, and the test waits until the badge reads "99+" and is still
 * visible. The server is started and reset first, so the counts come from fresh data.
 */
package com.soldato.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatBadgeTest {
    @Test
    public void privateBadgeChangesWhenAChatMessageArrives() {
        TestSupport.startServer();
        StubServer.reset();
        SoldatoHomeActivity home = ChatSteps.openMessageTab("alice", "alice123");
        final TextView badge = (TextView) home.findViewById(R.id.bvSixinCount);
        assertEquals("1", badge.getText().toString());
        // The peer's conversation is created with alice's own client id, so the message reaches
        // her.
        ChatSteps.send(ChatSteps.peerConversation("3", DataUtil.getClientId()), "see you");
        TestSupport.idleUntil(() -> badge.getText().toString().equals("99+"));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
