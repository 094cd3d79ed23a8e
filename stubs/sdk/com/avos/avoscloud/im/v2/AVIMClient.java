/*
 * Stand-in for the LeanCloud SDK's AVIMClient: an in-process chat client, one per client id.
 * Conversations and their messages live in this process and are shared by all its clients; a
 * message sent by one client reaches the other members' clients (see AVIMConversation).
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMClient {
    private static final Map<String, AVIMClient> clients = new HashMap<>();
    /** conversation id -> conversation, shared by all clients */
    private static final Map<String, AVIMConversation.Record> records = new LinkedHashMap<>();

    private final String clientId;
    /** this client's views of the conversations */
    private final Map<String, AVIMConversation> conversations = new HashMap<>();

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    static synchronized AVIMClient find(String clientId) {
        return clients.get(clientId);
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback callback) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    /**
     * @return this client's view of the conversation, or null if no such conversation exists
     */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (records) {
            AVIMConversation.Record record = records.get(conversationId);
            return record == null ? null : view(record);
        }
    }

    /**
     * Creates a conversation of this client and the given clients, or gives the existing one with
     * the same members and attributes (the app always asks for a unique one).
     */
    public void createConversation(List<String> clientIds, Map<String, Object> attributes,
                                   boolean unique, final AVIMConversationCreatedCallback callback) {
        List<String> members = new ArrayList<>();
        members.add(clientId);
        for (String id : clientIds) {
            if (!members.contains(id)) {
                members.add(id);
            }
        }
        AVIMConversation conversation = null;
        synchronized (records) {
            for (AVIMConversation.Record record : records.values()) {
                if (new HashSet<>(record.members).equals(new HashSet<>(members))
                        && record.attributes.equals(attributes)) {
                    conversation = view(record);
                    break;
                }
            }
            if (conversation == null) {
                AVIMConversation.Record record = new AVIMConversation.Record(
                        UUID.randomUUID().toString().replace("-", ""), members, attributes);
                records.put(record.id, record);
                conversation = view(record);
            }
        }
        final AVIMConversation result = conversation;
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    private AVIMConversation view(AVIMConversation.Record record) {
        synchronized (conversations) {
            AVIMConversation conversation = conversations.get(record.id);
            if (conversation == null) {
                conversation = new AVIMConversation(this, record);
                conversations.put(record.id, conversation);
            }
            return conversation;
        }
    }

    /**
     * Runs a callback on the calling thread's looper, or at once on a thread without one.
     */
    static void deliver(Runnable callback) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            callback.run();
        } else {
            new Handler(looper).post(callback);
        }
    }
}
