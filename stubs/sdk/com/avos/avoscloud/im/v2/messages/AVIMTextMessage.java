/*
 * Stand-in for the LeanCloud SDK's AVIMTextMessage: a typed message whose content is its text.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMTextMessage extends AVIMTypedMessage {
    public void setText(String text) {
        content = text;
    }

    public String getText() {
        return content;
    }
}
