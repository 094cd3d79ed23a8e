package com.soldato.util.object.message;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMConversation;

/**
 * Soldato 会话信息: type, the other member and the shown name of a conversation.
 *
 * Name:ConversationHelper
 */
public class ConversationHelper {

    public static ConversationType typeOfConversation(AVIMConversation conversation) {
        return ConversationType.valueOf((String) conversation.getAttribute(ConversationType.TYPE_KEY));
    }

    /**
     * @return the member that is not the current user (the current user in a chat with oneself)
     */
    public static String otherIdOfConversation(AVIMConversation conversation) {
        String selfId = ChatManager.getInstance().getSelfId();
        for (String member : conversation.getMembers()) {
            if (!member.equals(selfId)) {
                return member;
            }
        }
        return selfId;
    }

    /**
     * A single chat is named by the other user's user name; a group by its members' ids.
     */
    public static String nameOfConversation(AVIMConversation conversation) {
        if (typeOfConversation(conversation) == ConversationType.Single) {
            return CacheService.lookupUser(otherIdOfConversation(conversation)).getUserName();
        }
        return TextUtils.join(", ", conversation.getMembers());
    }
}
