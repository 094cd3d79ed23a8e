package com.soldato.util.object.message;

/**
 * Soldato 聊天展示类
 *
 * Name:ChatMsgInfo
 */
public class ChatMsgInfo {

    /**
     * The class declares no fields, so an instance carries no data.
     */
    public ChatMsgInfo() {
    }
}
