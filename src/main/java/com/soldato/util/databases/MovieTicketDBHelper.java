/*
 * Opens the local SQLite database "ticket" at version 1, which holds one table of movie tickets.
 * Its public constants name the table and columns that MovieTicketDBManager uses in queries and
 * ContentValues. onCreate builds the table the first time the database is opened. onUpgrade is
 * empty, so raising the version leaves the existing table as it is.
 */
package com.soldato.util.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MovieTicketDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "ticket";
    public static final String TABLE_NAME = "ticket";
    public static final String ID = "_id";
    public static final String TICKET_ID = "ticket_id";
    public static final String USER_ID = "user_id";
    public static final String TIME = "time";
    public static final String SEAT_X = "seat_x";
    public static final String SEAT_Y = "seat_y";
    public static final String PRICE = "price";
    public static final String TOKEN = "token";
    public static final String PAY_STATUS = "pay_status";
    public static final String TICKET_STATUS = "ticket_status";
    public static final String DATA = "data";


    public MovieTicketDBHelper(Context context) {
        // A null factory means SQLite's default cursor; version 1 is what onUpgrade would compare
        // against.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is NOT NULL with a default, so an insert that leaves a column out still
        // succeeds, as when addTicket skips a null token. The time column fills in the local date
        // and time at insert. IF NOT EXISTS keeps a second call from failing.
        String DB_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TICKET_ID + " LONG NOT NULL DEFAULT 0," +
                USER_ID + " LONG NOT NULL DEFAULT 0," +
                TIME + " TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))," +
                SEAT_X + " INTEGER NOT NULL DEFAULT 0," +
                SEAT_Y + " INTEGER NOT NULL DEFAULT 0," +
                PRICE + " FLOAT NOT NULL DEFAULT 0," +
                TOKEN + " VARCHAR(200) NOT NULL DEFAULT \"\"," +
                PAY_STATUS + " INTEGER NOT NULL DEFAULT 0," +
                TICKET_STATUS + " INTEGER NOT NULL DEFAULT 0," +
                DATA + " TEXT NOT NULL DEFAULT \"\"" +
                ")";

        db.execSQL(DB_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
