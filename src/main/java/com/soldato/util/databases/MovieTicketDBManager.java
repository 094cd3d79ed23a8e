/*
 * Stores movie tickets in the local ticket table and reads them back as MovieTicketInfo objects.
 * Scalar fields go to their own columns, and the nested data object is written as Gson JSON into
 * the data column, then parsed back on every read. ticket_id is the key: addTicket refuses an id
 * that is already present, while updateTicket and getTicketById match on it, and getTicketList
 * filters by user_id. The constructor opens both database handles once and every method reuses
 * them.
 */
package com.soldato.util.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.soldato.movie.ticket.MovieTicketInfo;

import java.util.ArrayList;
import java.util.List;

public class MovieTicketDBManager {
    MovieTicketDBHelper helper;
    SQLiteDatabase dbRead;
    /**
     * Both handles come from one helper; getReadableDatabase normally returns the same connection
     * that getWritableDatabase opens.
     */
    SQLiteDatabase dbWrite;

    public MovieTicketDBManager(Context context) {
        helper = new MovieTicketDBHelper(context);
        dbRead = helper.getReadableDatabase();
        dbWrite = helper.getWritableDatabase();
    }

    /**
     * 新增一条票信息
     *
     * @param info 需要增加的票信息
     * @return true if success
     */
    public boolean addTicket(MovieTicketInfo info) {
        ContentValues cv = new ContentValues();
        cv.put(MovieTicketDBHelper.TICKET_ID, info.getId());
        // Requires getData() and its user to be non-null, or this throws NullPointerException
        // before anything is written.
        cv.put(MovieTicketDBHelper.USER_ID, info.getData().getUser().getUid());
        cv.put(MovieTicketDBHelper.PRICE, info.getPrice());
        // A null token is left out so that the column's empty-string default applies and the NOT
        // NULL rule still holds.
        if (info.getToken() != null) {
            cv.put(MovieTicketDBHelper.TOKEN, info.getToken());
        }
        cv.put(MovieTicketDBHelper.PAY_STATUS, info.getPay_status());
        cv.put(MovieTicketDBHelper.TICKET_STATUS, info.getTicket_status());
        cv.put(MovieTicketDBHelper.SEAT_X, info.getSeat_x());
        cv.put(MovieTicketDBHelper.SEAT_Y, info.getSeat_y());

        Gson gson = new Gson();
        // The whole nested data object is stored as one JSON text; updateTicket never rewrites
        // this column.
        cv.put(MovieTicketDBHelper.DATA, gson.toJson(info.getData()));

        // A ticket whose id already exists returns false without writing. insert returns -1 on
        // failure, so any row id of 0 or more means success.
        if (isTicketExist(info.getId())) {
            return false;
        } else if (dbWrite.insert(MovieTicketDBHelper.TABLE_NAME, null, cv) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean updateTicket(MovieTicketInfo info) {
        ContentValues cv = new ContentValues();
        cv.put(MovieTicketDBHelper.TICKET_ID, info.getId());
        cv.put(MovieTicketDBHelper.USER_ID, info.getData().getUser().getUid());
        cv.put(MovieTicketDBHelper.PRICE, info.getPrice());
        if (info.getToken() != null) {
            cv.put(MovieTicketDBHelper.TOKEN, info.getToken());
        }
        cv.put(MovieTicketDBHelper.PAY_STATUS, info.getPay_status());
        cv.put(MovieTicketDBHelper.TICKET_STATUS, info.getTicket_status());
        cv.put(MovieTicketDBHelper.SEAT_X, info.getSeat_x());
        cv.put(MovieTicketDBHelper.SEAT_Y, info.getSeat_y());

        // update returns the count of changed rows, so an id with no stored row gives 0 and false.
        // The data and time columns keep their old values.
        if (dbWrite.update(MovieTicketDBHelper.TABLE_NAME, cv, MovieTicketDBHelper.TICKET_ID + "=?", new String[]{info.getId()}) <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查某条票记录存不存在
     *
     * @param ticketId 票的id
     * @return true if ticket is exist
     */
    private boolean isTicketExist(String ticketId) {
        Cursor cursor = dbRead.rawQuery("select * from " + MovieTicketDBHelper.TABLE_NAME + " where " + MovieTicketDBHelper.TICKET_ID + "=?",
                new String[]{ticketId});
        // The result of moveToFirst is not used; the row count alone decides.
        cursor.moveToFirst();
        boolean isExist = (cursor.getCount() > 0);
        cursor.close();

        return isExist;
    }

    /**
     * 所有用户id等于 <code>usr</code> 的票的列表
     *
     * @param usr 用户id
     * @return 所有属于用户的票
     */
    public List<MovieTicketInfo> getTicketList(String usr) {
        Gson gson = new Gson();
        // usr is bound as text, but user_id has numeric affinity, so SQLite compares "42" against
        // a stored 42 as a number and they match.
        Cursor cursor = dbRead.rawQuery("SELECT * FROM " + MovieTicketDBHelper.TABLE_NAME + " WHERE " + MovieTicketDBHelper.USER_ID + "=?", new String[]{usr});
        List<MovieTicketInfo> infoList = new ArrayList<MovieTicketInfo>();
        // The cursor starts before the first row, so moveToNext visits every match; with no
        // matches the list comes back empty.
        while (cursor.moveToNext()) {
            MovieTicketInfo item = new MovieTicketInfo();
            item.setId(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.TICKET_ID)));
            // Numeric columns are read with getString, so each value comes back as SQLite's text
            // form of the stored number.
            item.setPrice(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.PRICE)));
            item.setToken(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.TOKEN)));
            item.setPay_status(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.PAY_STATUS)));
            item.setTicket_status(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.TICKET_STATUS)));
            item.setSeat_x(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.SEAT_X)));
            item.setSeat_y(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.SEAT_Y)));

            // data is parsed back into MovieTicketData; Gson returns null for the column's empty
            // default.
            item.setData(gson.fromJson(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.DATA)), MovieTicketInfo.MovieTicketData.class));
            infoList.add(item);
        }
        cursor.close();

        return infoList;
    }

    /**
     * Returns null when no row has this ticket_id; if several rows did match, only the first would
     * be read.
     */
    public MovieTicketInfo getTicketById(String ticketId) {
        MovieTicketInfo info = null;
        Gson gson = new Gson();
        // A null column list selects every column, just as SELECT * does in the other reads.
        Cursor cursor = dbRead.query(MovieTicketDBHelper.TABLE_NAME, null, MovieTicketDBHelper.TICKET_ID + "=?", new String[]{ticketId}, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            info = new MovieTicketInfo();
            info.setId(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.TICKET_ID)));
            info.setPrice(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.PRICE)));
            info.setToken(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.TOKEN)));
            info.setPay_status(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.PAY_STATUS)));
            info.setTicket_status(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.TICKET_STATUS)));
            info.setSeat_x(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.SEAT_X)));
            info.setSeat_y(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.SEAT_Y)));

            info.setData(gson.fromJson(cursor.getString(cursor.getColumnIndex(MovieTicketDBHelper.DATA)), MovieTicketInfo.MovieTicketData.class));
        }

        cursor.close();

        return info;
    }

}
