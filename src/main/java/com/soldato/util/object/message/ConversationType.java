package com.soldato.util.object.message;

/**
 * Soldato 会话类型: 单聊或群聊。 The type is kept in the conversation's attribute TYPE_KEY, by name.
 */
public enum ConversationType {
    Single, Group;

    public static final String TYPE_KEY = "type";
}
