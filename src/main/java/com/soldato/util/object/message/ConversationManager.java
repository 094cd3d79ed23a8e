/*
 * Creates conversations tagged with a type and rebuilds the current user's room list.
 * findAndCacheRooms reads the stored conversation ids from RoomsTable and resolves them through
 * CacheService with the open chat client. It drops rooms whose conversation is not found, caches
 * the peer users of single chats, then waits for each remaining room's latest message. Both
 * methods rely on ChatManager having opened the client and set up the rooms table beforehand.
 */
package com.soldato.util.object.message;

import android.graphics.Bitmap;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Soldato 会话管理: finds or creates conversations and loads the current user's rooms.
 *
 * Name:ConversationManager
 */
public class ConversationManager {
    private static ConversationManager conversationManager;

    /**
     * Created on the first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ConversationManager getInstance() {
        if (conversationManager == null) {
            conversationManager = new ConversationManager();
        }
        return conversationManager;
    }

    /**
     * A single conversation with the same peer is reused; a group conversation is always new.
     */
    public void fetchConversationWithClientIds(List<String> clientIds, ConversationType type,
                                               AVIMConversationCreatedCallback callback) {
        Map<String, Object> attributes = new HashMap<>();
        // The type is stored by its enum name, which ConversationHelper.typeOfConversation reads
        // back with valueOf.
        attributes.put(ConversationType.TYPE_KEY, type.name());
        ChatManager.getInstance().getImClient().createConversation(clientIds, attributes,
                type == ConversationType.Single, callback);
    }

    /**
     * Loads the rooms of the current user with their conversations, last messages and the other
     * members of single chats. Blocking: call it off the main thread.
     */
    public List<Room> findAndCacheRooms() throws AVException, InterruptedException {
        List<Room> rooms = RoomsTable.getCurrentUserInstance().selectRooms();
        List<String> convIds = new ArrayList<>();
        for (Room room : rooms) {
            convIds.add(room.getConversationId());
        }
        // The callback is empty because cacheConvs finishes synchronously and reports an unopened
        // client by throwing AVException, which passes out of this method.
        CacheService.cacheConvs(convIds, new AVIMConversationCallback() {
            @Override
            public void done(AVException e) {
            }
        });

        List<Room> foundRooms = new ArrayList<>();
        List<String> peerIds = new ArrayList<>();
        for (Room room : rooms) {
            AVIMConversation conversation = CacheService.lookupConv(room.getConversationId());
            // Rooms whose conversation is not found are left out of the result, but their rows
            // stay in the table.
            if (conversation != null) {
                room.setConversation(conversation);
                foundRooms.add(room);
                if (ConversationHelper.typeOfConversation(conversation) == ConversationType.Single) {
                    // Only the other member of a single chat is fetched; group names are built
                    // from member ids and need no user data.
                    peerIds.add(ConversationHelper.otherIdOfConversation(conversation));
                }
            }
        }
        // Does a blocking server lookup for each peer not yet cached.
        CacheService.cacheUsers(peerIds);

        // One count per found room; with zero rooms, await returns at once.
        final CountDownLatch latch = new CountDownLatch(foundRooms.size());
        for (final Room room : foundRooms) {
            room.getConversation().queryMessages(1, new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> messages, AVException e) {
                    // The last message stays null on an error, an empty history or an untyped
                    // message, and countDown runs in every case, so await ends once every query
                    // has answered.
                    if (e == null && !messages.isEmpty() && messages.get(0) instanceof AVIMTypedMessage) {
                        room.setLastMessage((AVIMTypedMessage) messages.get(0));
                    }
                    latch.countDown();
                }
            });
        }
        latch.await();
        return foundRooms;
    }

    /**
     * A group's icon: a square in a colour taken from the conversation id.
     */
    public static Bitmap getConversationIcon(AVIMConversation conversation) {
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // Takes the low 24 bits of the id's hash as RGB with full alpha; for example, hash
        // 0x12345678 gives 0xff345678, and a negative hash also works because the mask drops the
        // sign bits.
        icon.eraseColor(0xff000000 | (conversation.getConversationId().hashCode() & 0xffffff));
        return icon;
    }
}
