/*
 * With alice logged in, opens the conversation list and checks that it shows her client id. It
 * then starts a chat with bob's uid; pressing chat twice gives the same conversation id. bob's
 * client finds that same conversation and sends a message. The room list is polled until bob's row
 * shows the message with an unread count of 1. The second test shows the screen finishes when
 * nobody is logged in.
 */
package com.soldato.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.message.SixinMessage.ChatActivity;
import com.soldato.message.SixinMessage.SixinConvActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SixinConvTest {
    @Test
    public void chatWithAPeerAndSeeTheRoomListReload() {
        TestSupport.startServer();
        StubServer.reset();
        ChatSteps.openMessageTab("alice", "alice123");
        String self = DataUtil.getClientId();
        final SixinConvActivity screen = Robolectric.buildActivity(SixinConvActivity.class).setup().get();
        assertEquals(self, ((TextView) screen.findViewById(R.id.tvMyClientId)).getText().toString());
        final ListView rooms = (ListView) screen.findViewById(R.id.lvConv);
        // The adapter is set only once the rooms have been fetched.
        TestSupport.idleUntil(() -> rooms.getAdapter() != null);

        // bob's uid from the server is the id typed to chat with.
        String bob = StubServer.user("bob").get("uid").toString();
        ((EditText) screen.findViewById(R.id.etChatWith)).setText(bob);
        screen.findViewById(R.id.btnChat).performClick();
        Intent chat = TestSupport.nextStarted(screen);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String convId = chat.getStringExtra(ChatActivity.CONV_ID);
        screen.findViewById(R.id.btnChat).performClick();
        // A second click starts a chat on the same conversation instead of a new one.
        assertEquals(convId, TestSupport.nextStarted(screen).getStringExtra(ChatActivity.CONV_ID));

        AVIMConversation peer = ChatSteps.peerConversation(bob, self);
        assertEquals(convId, peer.getConversationId());
        ChatSteps.send(peer, "hi alice");
        // other tests' rooms may be listed too: find the peer's
        final View[] row = new View[1];
        // The row is looked up again on each poll, so it reflects the list as it reloads.
        TestSupport.idleUntil(() -> (row[0] = roomOf(rooms, "bob")) != null
                && text(row[0], R.id.tv_conv_content).equals("hi alice"));
        assertEquals("1", text(row[0], R.id.bvUnreadCount));
    }

    @Test
    public void closesWhenNoUserIsLoggedIn() {
        assertTrue(Robolectric.buildActivity(SixinConvActivity.class).setup().get().isFinishing());
    }

    /**
     * Returns the first row whose title matches, or null when none does.
     */
    private static View roomOf(ListView rooms, String title) {
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            View row = rooms.getAdapter().getView(i, null, rooms);
            if (text(row, R.id.tv_conv_title).equals(title)) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
