/*
 * One entry of the room list: the conversation id and unread count come from RoomsTable, and the
 * conversation and last message are filled in by findAndCacheRooms.
 */
package com.soldato.util.object.message;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * Soldato 会话列表中的一项: 会话, 最后一条消息, 未读数
 *
 * Name:Room
 */
public class Room {
    private String conversationId;
    private int unreadCount;
    /**
     * Null until findAndCacheRooms resolves it.
     */
    private AVIMConversation conversation;
    /**
     * Stays null when the latest message could not be read or is not a typed message.
     */
    private AVIMTypedMessage lastMessage;

    public Room(String conversationId, int unreadCount) {
        this.conversationId = conversationId;
        this.unreadCount = unreadCount;
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Changes only this object; the stored count changes through RoomsTable.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public AVIMConversation getConversation() {
        return conversation;
    }

    public void setConversation(AVIMConversation conversation) {
        this.conversation = conversation;
    }

    public AVIMTypedMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(AVIMTypedMessage lastMessage) {
        this.lastMessage = lastMessage;
    }
}
