package com.soldato.util.object.message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.soldato.util.UserInfoProvider;
import com.soldato.util.object.user.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Soldato 聊天缓存: conversations by id and chat users by client id (the uid).
 *
 * Name:CacheService
 */
public class CacheService {
    private static Map<String, AVIMConversation> cachedConvs = new ConcurrentHashMap<>();
    private static Map<String, UserInfo> cachedUsers = new ConcurrentHashMap<>();

    public static void registerConv(AVIMConversation conversation) {
        cachedConvs.put(conversation.getConversationId(), conversation);
    }

    public static AVIMConversation lookupConv(String convId) {
        return cachedConvs.get(convId);
    }

    /**
     * Caches the conversations of the given ids that the opened client finds.
     *
     * @throws AVException when the chat client has not been opened
     */
    public static void cacheConvs(List<String> convIds, AVIMConversationCallback callback)
            throws AVException {
        AVIMClient client = ChatManager.getInstance().getImClient();
        if (client == null) {
            throw new AVException("the chat client has not been opened");
        }
        for (String convId : convIds) {
            AVIMConversation conversation = client.getConversation(convId);
            if (conversation != null) {
                registerConv(conversation);
            }
        }
        callback.done(null);
    }

    /**
     * Fetches the users not cached yet from the server; blocking, so call it off the main thread.
     */
    public static void cacheUsers(List<String> clientIds) {
        for (String clientId : clientIds) {
            if (!cachedUsers.containsKey(clientId)) {
                cachedUsers.put(clientId, UserInfoProvider.getUserInfoById(clientId));
            }
        }
    }

    public static UserInfo lookupUser(String clientId) {
        return cachedUsers.get(clientId);
    }
}
