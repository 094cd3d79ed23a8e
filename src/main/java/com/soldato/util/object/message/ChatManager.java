package com.soldato.util.object.message;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.soldato.util.App;

/**
 * Soldato 聊天管理: keeps the current user's chat client, records the rooms and hands incoming
 * messages to the handler of the screen on show.
 *
 * Name:ChatManager
 */
public class ChatManager {
    private static ChatManager chatManager;

    private String selfId;
    private AVIMClient imClient;

    private ChatManager() {
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new MessageHandler());
    }

    public static synchronized ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    /**
     * Opens the rooms database of this user.
     */
    public void setupDatabaseWithSelfId(String selfId) {
        this.selfId = selfId;
        RoomsTable.setupForUser(App.getInstance(), selfId);
    }

    public void openClientWithSelfId(String selfId, AVIMClientCallback callback) {
        this.selfId = selfId;
        imClient = AVIMClient.getInstance(selfId);
        imClient.open(callback);
    }

    public AVIMClient getImClient() {
        return imClient;
    }

    public String getSelfId() {
        return selfId;
    }

    /**
     * Keeps the conversation and lists it among the user's rooms.
     */
    public void cacheConversation(AVIMTypedMessage msg, AVIMConversation conversation) {
        CacheService.registerConv(conversation);
        RoomsTable.getCurrentUserInstance().insertRoom(conversation.getConversationId());
    }

    /**
     * Gets every typed message that reaches a client of this process; one for the current user's
     * client is counted as unread in its room and passed on to the activity's handler.
     */
    public static class MessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
        private static AVIMTypedMessageHandler<AVIMTypedMessage> activityMessageHander;

        public static void setActivityMessageHander(AVIMTypedMessageHandler<AVIMTypedMessage> handler) {
            activityMessageHander = handler;
        }

        @Override
        public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            ChatManager chatManager = getInstance();
            if (client != chatManager.getImClient()) {
                return;
            }
            chatManager.cacheConversation(message, conversation);
            RoomsTable.getCurrentUserInstance().increaseUnreadCount(conversation.getConversationId());
            if (activityMessageHander != null) {
                activityMessageHander.onMessage(message, conversation, client);
            }
        }
    }
}
