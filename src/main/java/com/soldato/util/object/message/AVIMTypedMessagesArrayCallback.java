/*
 * Defines a one-method callback that receives a batch of typed IM messages together with an
 * AVException from the avoscloud SDK.
 */
package com.soldato.util.object.message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.List;

/**
 * Soldato 用来获得最近的多条typedmessage的的callback接口
 *
 * Name:AVIMTypedMessagesArrayCallback
 */
public interface AVIMTypedMessagesArrayCallback {
    void done( List<AVIMTypedMessage> messages, AVException e);
}
