/*
 * Stores alarm records in the alarm table of the database from SoldatoDBOpenHelper and turns rows
 * back into SoldatoActAlarmInfo objects. Each method opens the database through the helper, runs a
 * statement built from one of the SQL prefix fields plus an id=? clause with bound arguments, and
 * closes any cursor before returning. SoldatoAlarm calls insert and delete as it schedules and
 * cancels alarms.
 */
package com.soldato.util.alarm_collection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldato.util.object.act.SoldatoActAlarmInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟sqlite数据库管理
 *
 */

public class SoldatoAlarmProvider {

	/**
	 * These are prefixes for the statements; callers append the VALUES placeholders or the WHERE
	 * condition.
	 */
	private String INSERT_STRING="INSERT INTO alarm (id,name,location,photo,ring_time,start_time,end_time) VALUES ";
	
	private String	DELETE_STRING="DELETE FROM alarm WHERE ";
	
	private String FIND_STRING = "SELECT * FROM alarm WHERE ";

	private String FIND_ALL_STRING = "SELECT * FROM alarm ";
	
	private SoldatoDBOpenHelper soldatoDBOpenHelper;	
	
	public SoldatoAlarmProvider(Context context){
		soldatoDBOpenHelper = new SoldatoDBOpenHelper(context);
	}
	/**
	 * id is an INTEGER PRIMARY KEY, so inserting an existing id throws a constraint exception.
	 * SoldatoAlarm catches that and shows a toast.
	 */
	public void insert(SoldatoActAlarmInfo soldatoActAlarmInfo){
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getWritableDatabase();
		// The seven bound values follow the column order in INSERT_STRING; the photo column takes
		// getIcon().
		sqLiteDatabase.execSQL(INSERT_STRING + "(?,?,?,?,?,?,?)",
				new Object[]{soldatoActAlarmInfo.getActId(),
				soldatoActAlarmInfo.getName(),
				soldatoActAlarmInfo.getLocation(),
				soldatoActAlarmInfo.getIcon(),
				soldatoActAlarmInfo.getRingTime(),
				soldatoActAlarmInfo.getStartTime(),
				soldatoActAlarmInfo.getEndTime()
				});
	}
	
	public void delete(String id){
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getWritableDatabase();
		// Deleting an id with no row changes nothing and throws no error.
		sqLiteDatabase.execSQL(DELETE_STRING + "id=?", new Object[]{id});
	}

	public void deleteAll(){
		// All ids are gathered and the cursor closed before any delete runs, so no row is removed
		// while the query cursor is still open; an empty table deletes nothing.
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(FIND_ALL_STRING, new String[]{});
		List<String> idList=new ArrayList<String>();

		while (cursor.moveToNext()) {
			idList.add(cursor.getString(cursor.getColumnIndex("id")));
		}
		cursor.close();
		for(int i=0;i<idList.size();i++){
			delete(idList.get(i));
		}
	}
	
	public boolean ifExist(String id){
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(FIND_STRING + "id=?", new String[]{id});
		// moveToFirst is true when the query found at least one row.
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}
	
	/**
	 * 根据id查找闹钟信息
	 */
	public SoldatoActAlarmInfo getRing(String id){
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(FIND_STRING + "id=?", new String[]{id});
		
		SoldatoActAlarmInfo result;
		
		// Returns null when no row has this id; only the first matching row is read, and the photo
		// column goes into setSmallImg.
		if (cursor.moveToFirst()) {
			result = new SoldatoActAlarmInfo();
			result.setActId(cursor.getString(cursor.getColumnIndex("id")));
			result.setName(cursor.getString(cursor.getColumnIndex("name")));
			result.setLocation(cursor.getString(cursor.getColumnIndex("location")));
			result.setSmallImg(cursor.getString(cursor.getColumnIndex("photo")));
			result.setRingTime(cursor.getString(cursor.getColumnIndex("ring_time")));
			result.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
			result.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));	
		}else{
			result = null;
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * 获取闹钟信息
	 */
	public List<SoldatoActAlarmInfo> getRing(){
		List<SoldatoActAlarmInfo> soldatoActAlarmInfos = new ArrayList<SoldatoActAlarmInfo>();
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(FIND_ALL_STRING, new String[]{});
		
		// Rows come back in the order SQLite returns them, as no ORDER BY is given; an empty table
		// gives an empty list, not null.
		while (cursor.moveToNext()) {
			SoldatoActAlarmInfo soldatoActAlarmInfo = new SoldatoActAlarmInfo();
			soldatoActAlarmInfo.setActId(cursor.getString(cursor.getColumnIndex("id")));
			soldatoActAlarmInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
			soldatoActAlarmInfo.setLocation(cursor.getString(cursor.getColumnIndex("location")));
			soldatoActAlarmInfo.setSmallImg(cursor.getString(cursor.getColumnIndex("photo")));
			soldatoActAlarmInfo.setRingTime(cursor.getString(cursor.getColumnIndex("ring_time")));
			soldatoActAlarmInfo.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
			soldatoActAlarmInfo.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));	
			
			soldatoActAlarmInfos.add(soldatoActAlarmInfo);
		}
		cursor.close();
		
		return soldatoActAlarmInfos;
	}
}
