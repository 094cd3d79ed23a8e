/*
 * With alice's message tab open, checks that the app's IM client is the one ChatManager holds.
 * Peer "3" then sends twelve messages, and ChatActivity opened on that conversation shows only the
 * last ten, m3 to m12. A message typed and sent on the screen is added as row 11 and is the newest
 * one the peer sees. A later peer message is added live as row 12. The second test opens the
 * screen with no login and expects it to finish.
 */
package com.soldato.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.message.SixinMessage.ChatActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.object.message.ChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Test
    public void showsLastTenSendsAndReceives() {
        TestSupport.startServer();
        StubServer.reset();
        ChatSteps.openMessageTab("alice", "alice123");
        assertNotNull(DataUtil.getIMClient());
        assertSame(ChatManager.getInstance().getImClient(), DataUtil.getIMClient());
        final AVIMConversation peer = ChatSteps.peerConversation("3", DataUtil.getClientId());
        // Twelve messages go out, but only ten are shown, so m1 and m2 are left off the screen.
        for (int i = 1; i <= 12; i++) {
            ChatSteps.send(peer, "m" + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.CONV_ID, peer.getConversationId());
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lvChat);
        TestSupport.idleUntil(() -> list.getCount() == 10);
        assertEquals("m3", content(list, 0));
        assertEquals("m12", content(list, 9));

        ((EditText) screen.findViewById(R.id.etMessage)).setText("hello carol");
        screen.findViewById(R.id.btnSend).performClick();
        TestSupport.idleUntil(() -> list.getCount() == 11);
        assertEquals("hello carol", content(list, 10));
        // A one-slot array of the generic list type lets the callback hand its result out.
        final List<AVIMMessage>[] stored = new List[1];
        // A limit of 1 returns only the newest message, which must be the one sent from the
        // screen.
        peer.queryMessages(1, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVException e) {
                stored[0] = messages;
            }
        });
        TestSupport.idleUntil(() -> stored[0] != null);
        assertEquals("hello carol", stored[0].get(0).getContent());

        ChatSteps.send(peer, "hi again");
        TestSupport.idleUntil(() -> list.getCount() == 12);
        assertEquals("hi again", content(list, 11));
    }

    @Test
    public void closesWhenNoUserIsLoggedIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.CONV_ID, "none");
        // No server is started and no login is made here, so the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ChatActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Builds a fresh row for the position and reads its message text.
     */
    private static String content(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.tvChatMsgContent)).getText().toString();
    }
}
