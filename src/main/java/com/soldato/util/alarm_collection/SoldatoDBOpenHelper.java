/*
 * Creates and versions the single SQLite file that holds both the collect table and the alarm
 * table used by the two providers.
 */
package com.soldato.util.alarm_collection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库控制类
 *
 */

public class SoldatoDBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run on the next open.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "testtongquActCollect.db";
	
	public SoldatoDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is declared INTEGER PRIMARY KEY, so it is unique per table; every other column is
		// TEXT, including the counts.
		db.execSQL(
				"CREATE TABLE collect ("
				+ "id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "location TEXT,"
				+ "source TEXT,"
				+ "photo TEXT,"
				+ "member_count TEXT,"
				+ "attend_state TEXT,"
				+ "attend_state_name TEXT,"
				+ "view_count TEXT,"
				+ "start_time TEXT,"
				+ "end_time TEXT"
				+ ");"
			);
		db.execSQL(
				"CREATE TABLE alarm ("
				+ "id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "location TEXT,"
				+ "photo TEXT,"
				+ "ring_time TEXT,"

				+ "start_time TEXT,"
				+ "end_time TEXT"
				+ ");"
			);
		
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops both tables and rebuilds them empty, so stored collections and alarms
		// are lost.
		db.execSQL("DROP TABLE IF EXISTS collect");
		db.execSQL("DROP TABLE IF EXISTS alarm");
		onCreate(db);
	}

}
