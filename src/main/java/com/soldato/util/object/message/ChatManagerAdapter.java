package com.soldato.util.object.message;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.soldato.util.object.user.UserInfo;

import java.util.List;

/**
 * Soldato 聊天管理后台
 *
 * Name:ChatManagerAdapter
 */
public interface ChatManagerAdapter {
    /**
     * 如果要弹出chat消息的悬浮，必须要实现
     * @param context
     * @param selfId 自己id
     * @param conversation 当前聊天室
     * @param msg 当前消息
     */
    public void shouldShowNotification(Context context, String selfId, AVIMConversation conversation, AVIMTypedMessage msg);

    /**
     * 在后台缓存给定id的用户信息
     * @param peerIds
     * @throws Exception
     */
    public void cacheUserInfoByIdsInBackground(List<String> peerIds) throws Exception;

    /**
     * Looks up a single user. Whether it reads what cacheUserInfoByIdsInBackground stored depends
     * on the implementation.
     */
    public UserInfo getUserInfoById(String userId);
}
