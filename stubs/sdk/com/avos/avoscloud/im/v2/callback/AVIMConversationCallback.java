/*
 * Stand-in for the LeanCloud SDK's AVIMConversationCallback:
 * told when a conversation operation (such as sending a message) has ended.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVException e);
}
