/*
 * Shows one IM conversation, whose id arrives under the CONV_ID extra, and lets the user send text
 * into it. onCreate injects the views, then initData resolves the user id, the IM client and the
 * conversation, closing the activity if either of the first two is missing. initView wires the
 * send button and loadMessage fills the adapter with one page of stored messages. After that the
 * list grows from two sides: sendText appends a message once the server accepts it, and
 * ChatHandler appends incoming text messages. The handler is passed to ChatManager.MessageHandler
 * at setup and unregistered from AVIMMessageManager in onDestroy.
 */
package com.soldato.message.SixinMessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.soldato.R;
import com.soldato.util.DataUtil;
import com.soldato.util.object.adapter.ChatMessageAdapter;
import com.soldato.util.object.message.CacheService;
import com.soldato.util.object.message.ChatManager;
import com.soldato.util.object.message.ConversationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatActivity extends Activity {
    @InjectView(R.id.etMessage)
    EditText etMessage;
    @InjectView(R.id.btnSend)
    Button btnSend;
    @InjectView(R.id.lvChat)
    ListView lvChat;

    private ChatMessageAdapter adapter;
    private AVIMClient client;
    private AVIMConversation conversation;
    private String conversationId;
    private String userId;
    private AVIMTypedMessageHandler handler;

    /**
     * Limit for the single query in loadMessage; no further pages are requested from this screen.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Makes ChatManager.cacheConversation run at most once per activity instance, on the first
     * successful send.
     */
    private boolean conversationCached;
    /**
     * Blocks a second query while one is pending; the callback clears it whether the query
     * succeeded or failed.
     */
    private AtomicBoolean isLoadingMessages = new AtomicBoolean(false);

    public static final String CONV_ID = "conv_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.inject(this);

        initData();
        // initData calls finish() when no user id or client exists; returning skips initView and
        // loadMessage, which would otherwise use the adapter and conversation that were never set.
        if (isFinishing()) return;
        initView();
        loadMessage();

        ConversationManager.getInstance();
        try {
            // Errors from caching this conversation id, whether thrown or passed to done, are
            // ignored, so they don't stop the chat from opening.
            CacheService.cacheConvs(Arrays.asList(conversationId), new AVIMConversationCallback() {
                @Override
                public void done(AVException e) {

                }
            });
        } catch (AVException e) {
        }
    }

    private void initData() {
        // startActivity below always puts this extra; an Intent started another way may leave it
        // null.
        conversationId = getIntent().getStringExtra(CONV_ID);

        userId = DataUtil.getClientId();
        client = DataUtil.getIMClient();
        if (userId == null || client == null) {
            finish();
            return;
        }
        adapter = new ChatMessageAdapter(this, R.layout.item_chat_msg, userId);
        // The handler shares this adapter with loadMessage and sendText, so all three paths write
        // into the same list.
        handler = new ChatHandler(adapter);
        ChatManager.MessageHandler.setActivityMessageHander(handler);
        conversation = client.getConversation(conversationId);
        conversationCached = false;
    }

    private void initView() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact empty string is skipped; text of spaces alone is still sent.
                if (!etMessage.getText().toString().equals("")) {
                    sendText();
                }
            }
        });
        lvChat.setAdapter(adapter);
    }

    private void loadMessage() {
        if (isLoadingMessages.get()) return;
        isLoadingMessages.set(true);
        // On success the adapter's list is replaced, not extended, by the typed messages of this
        // page; on failure the list stays unchanged.
        conversation.queryMessages(PAGE_SIZE,
                new AVIMMessagesQueryCallback() {
                    @Override
                    public void done(List<AVIMMessage> list, AVException e) {
                        if (e == null) {
                            List<AVIMTypedMessage> msgs = filterMessages(list);
                            adapter.setMessageList(msgs);
                            adapter.notifyDataSetChanged();
                            scrollToLast();
                        }
                        isLoadingMessages.set(false);
                    }
                });
    }

    private void scrollToLast() {
        // The position is read at call time, so it includes a message that was just added.
        lvChat.smoothScrollToPosition(lvChat.getCount() - 1);
    }

	private List<AVIMTypedMessage> filterMessages(List<AVIMMessage> messages) {
		List<AVIMTypedMessage> typedMessages = new ArrayList<AVIMTypedMessage>();
		// Messages that aren't AVIMTypedMessage are dropped and the rest keep their order; an
		// empty input gives an empty list.
		for (AVIMMessage message : messages) {
			if (message instanceof AVIMTypedMessage) {
				typedMessages.add((AVIMTypedMessage) message);
			}
		}
		return typedMessages;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AVIMMessageManager.unregisterMessageHandler(AVIMTypedMessage.class, handler);
    }

    private void sendText() {
        final AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(etMessage.getText().toString());
        conversation.sendMessage(msg, new AVIMConversationCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    if (!conversationCached) {
                        conversationCached = true;
                        // The message is handed over with the conversation here, before the
                        // adapter adds it.
                        ChatManager.getInstance().cacheConversation(msg, conversation);
                    }
                    adapter.addMessage(msg);
                    // The box is cleared only after a successful send; on error the text stays for
                    // another try and nothing is added to the list.
                    etMessage.setText(null);
                    scrollToLast();
                }
            }
        });
    }

    /**
     * Puts the conversation id under CONV_ID, the key initData reads.
     */
    public static void startActivity(Context context, String conversationId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(CONV_ID, conversationId);
        context.startActivity(intent);
    }

    /**
     * Declared as an inner class so onMessage can call the activity's scrollToLast.
     */
    public class ChatHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
        private ChatMessageAdapter adapter;

        public ChatHandler(ChatMessageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            super.onMessage(message, conversation, client);
            // Only text messages reach the list; other typed messages go to super and nothing
            // more.
            if (message instanceof AVIMTextMessage) {
                adapter.addMessage(message);
                scrollToLast();
            }
        }
    }
}
