/*
 * A per-user SQLite table of conversation ids and unread counts. setupForUser opens that user's
 * database, and getCurrentUserInstance returns that table until another user is set up.
 * ChatManager inserts a row before incrementing its count, and ConversationManager reads every row
 * to build the room list.
 */
package com.soldato.util.object.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Soldato 会话表: the conversations of one user and their unread counts, in that user's own
 * database (set up by ChatManager.setupDatabaseWithSelfId).
 *
 * Name:RoomsTable
 */
public class RoomsTable {
    private static RoomsTable currentUserInstance;

    private String selfId;
    private SQLiteDatabase db;

    private RoomsTable(Context context, String selfId) {
        this.selfId = selfId;
        // The file is named after the user id, so each account keeps its own rooms.
        db = context.openOrCreateDatabase("chat_" + selfId + ".db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS rooms (conv_id TEXT PRIMARY KEY, "
                + "unread_count INTEGER NOT NULL DEFAULT 0)");
    }

    static synchronized void setupForUser(Context context, String selfId) {
        // Setting up the same user keeps the existing instance, while a different user replaces
        // it; before any setup, getCurrentUserInstance returns null.
        if (currentUserInstance == null || !currentUserInstance.selfId.equals(selfId)) {
            currentUserInstance = new RoomsTable(context, selfId);
        }
    }

    public static synchronized RoomsTable getCurrentUserInstance() {
        return currentUserInstance;
    }

    public void insertRoom(String convId) {
        // A duplicate id is ignored and keeps its unread count; a new row starts at 0 through the
        // column default.
        db.execSQL("INSERT OR IGNORE INTO rooms (conv_id) VALUES (?)", new Object[]{convId});
    }

    public void increaseUnreadCount(String convId) {
        // With no matching row nothing changes, which is why ChatManager inserts the room first.
        db.execSQL("UPDATE rooms SET unread_count = unread_count + 1 WHERE conv_id = ?",
                new Object[]{convId});
    }

    public void clearUnread(String convId) {
        db.execSQL("UPDATE rooms SET unread_count = 0 WHERE conv_id = ?", new Object[]{convId});
    }

    public List<Room> selectRooms() {
        List<Room> rooms = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT conv_id, unread_count FROM rooms", null);
        while (cursor.moveToNext()) {
            // Indexes 0 and 1 follow the column order of the SELECT.
            rooms.add(new Room(cursor.getString(0), cursor.getInt(1)));
        }
        cursor.close();
        return rooms;
    }
}
