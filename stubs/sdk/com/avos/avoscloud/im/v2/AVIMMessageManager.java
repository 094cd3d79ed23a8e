/*
 * Stand-in for the LeanCloud SDK's AVIMMessageManager: the registered message handlers. A message
 * is handed, on the main looper, to every handler registered for its class, together with the
 * receiving client and that client's view of the conversation.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVIMMessageManager {
    private static final Map<AVIMTypedMessageHandler<?>, Class<? extends AVIMTypedMessage>> handlers =
            new LinkedHashMap<>();

    public static synchronized void registerMessageHandler(Class<? extends AVIMTypedMessage> clazz,
                                                           AVIMTypedMessageHandler<?> handler) {
        handlers.put(handler, clazz);
    }

    public static synchronized void unregisterMessageHandler(Class<? extends AVIMTypedMessage> clazz,
                                                             AVIMTypedMessageHandler<?> handler) {
        handlers.remove(handler);
    }

    @SuppressWarnings("unchecked")
    static void dispatch(final AVIMMessage message, final AVIMConversation conversation,
                         final AVIMClient client) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Map.Entry<AVIMTypedMessageHandler<?>, Class<? extends AVIMTypedMessage>>> entries;
                synchronized (AVIMMessageManager.class) {
                    entries = new ArrayList<>(handlers.entrySet());
                }
                for (Map.Entry<AVIMTypedMessageHandler<?>, Class<? extends AVIMTypedMessage>> entry : entries) {
                    if (entry.getValue().isInstance(message)) {
                        ((AVIMTypedMessageHandler<AVIMTypedMessage>) entry.getKey())
                                .onMessage((AVIMTypedMessage) message, conversation, client);
                    }
                }
            }
        });
    }
}
