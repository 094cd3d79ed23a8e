/*
 * Shared chat steps. openMessageTab logs in through LoginActivity, opens home on its message tab
 * and waits until the notice counts show. peerConversation acts as the other user, opening its
 * client and creating a single conversation with selfId. send posts a text message and ignores the
 * result. The tests call openMessageTab before passing DataUtil.getClientId() as selfId.
 */
package com.soldato.chat;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.login.LoginActivity;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Steps shared by the chat tests: log in and open the message tab; play the peer's client. */
final class ChatSteps {
    private ChatSteps() {
    }

    /** Logs in through LoginActivity and opens the message tab, which opens the user's chat client. */
    static SoldatoHomeActivity openMessageTab(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUserAccount)).setText(user);
        ((EditText) login.findViewById(R.id.editTextUserPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // The tab extra is added to the intent that login started, so home opens on the message
        // tab.
        Intent next = TestSupport.nextStarted(login).putExtra("current_tab", 2);
        final SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class, next).setup().get();
        // the tab's login check opens the client, then its notice counts arrive
        TestSupport.idleUntil(() -> home.findViewById(R.id.bvCmtCount).getVisibility() == View.VISIBLE);
        return home;
    }

    /** The peer's side: opens its client and gets its single conversation with selfId. */
    static AVIMConversation peerConversation(String peerId, final String selfId) {
        // The callback fills this slot, and the wait below polls it.
        final AVIMConversation[] conversation = new AVIMConversation[1];
        final AVIMClient peer = AVIMClient.getInstance(peerId);
        peer.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVException e) {
                // The conversation is created with the attribute type "Single".
                Map<String, Object> attributes = Collections.<String, Object>singletonMap("type", "Single");
                peer.createConversation(Arrays.asList(selfId), attributes, true,
                        new AVIMConversationCreatedCallback() {
                            @Override
                            public void done(AVIMConversation c, AVException e) {
                                conversation[0] = c;
                            }
                        });
            }
        });
        TestSupport.idleUntil(() -> conversation[0] != null);
        return conversation[0];
    }

    /**
     * Sends the text without waiting or checking for errors; callers wait for its effect on the
     * screen.
     */
    static void send(AVIMConversation conversation, String text) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVException e) {
            }
        });
    }
}
