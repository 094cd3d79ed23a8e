/*
 * Stand-in for the LeanCloud SDK's AVIMTypedMessageHandler: registered with AVIMMessageManager,
 * it is given each typed message that reaches a client of this process, on the main looper.
 */
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {
    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
