/*
 * Stand-in for the LeanCloud SDK's AVIMConversation: one client's view of an in-process
 * conversation. Messages are kept in the order they were sent; each sent message is handed to
 * the clients of the other members through AVIMMessageManager.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {
    /** the conversation itself, shared by the views of all clients */
    static class Record {
        final String id;
        final List<String> members;
        final Map<String, Object> attributes;
        final List<AVIMMessage> messages = new ArrayList<>();

        Record(String id, List<String> members, Map<String, Object> attributes) {
            this.id = id;
            this.members = Collections.unmodifiableList(members);
            this.attributes = new HashMap<>(attributes);
        }
    }

    private final AVIMClient client;
    private final Record record;

    AVIMConversation(AVIMClient client, Record record) {
        this.client = client;
        this.record = record;
    }

    public String getConversationId() {
        return record.id;
    }

    public List<String> getMembers() {
        return record.members;
    }

    public Object getAttribute(String key) {
        return record.attributes.get(key);
    }

    public void sendMessage(AVIMMessage message, final AVIMConversationCallback callback) {
        message.stamp(client.getClientId(), System.currentTimeMillis());
        synchronized (record) {
            record.messages.add(message);
        }
        for (String member : record.members) {
            AVIMClient peer = AVIMClient.find(member);
            if (peer != null && peer != client) {
                AVIMMessageManager.dispatch(message, peer.getConversation(record.id), peer);
            }
        }
        AVIMClient.deliver(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    /**
     * Gives the last limit messages, oldest first.
     */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        final List<AVIMMessage> messages;
        synchronized (record) {
            int size = record.messages.size();
            messages = new ArrayList<>(record.messages.subList(Math.max(0, size - limit), size));
        }
        AVIMClient.deliver(new Runnable() {
            @Override
            public void run() {
                callback.done(messages, null);
            }
        });
    }
}
