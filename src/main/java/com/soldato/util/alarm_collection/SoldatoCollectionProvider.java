/*
 * Keeps the user's collected activities in the collect table and converts rows to and from
 * SoldatoActCenterInfo. Writes go through insert and delete with bound arguments. Reads through
 * find and getCollection build objects column by column and stamp each one with the center_collect
 * string, which is why the class keeps the Context. deleteAll reuses delete for every stored id.
 */
package com.soldato.util.alarm_collection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldato.R;
import com.soldato.util.object.act.SoldatoActCenterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏sqlite数据库管理
 *
 */

public class SoldatoCollectionProvider {

	/**
	 * The column order here fixes the order of the eleven values bound in insert.
	 */
	private String INSERT_STRING="INSERT INTO collect (id,name,location,source,photo,member_count,attend_state,attend_state_name,view_count,start_time,end_time) VALUES ";
	
	private String	DELETE_STRING="DELETE FROM collect WHERE ";
	
	private String FIND_STRING = "SELECT * FROM collect WHERE ";

	private String FIND_ALL_STRING = "SELECT * FROM collect";
	
	/**
	 * Held for resource lookups in find and getCollection, and passed to the helper.
	 */
	private Context context;	
	private SoldatoDBOpenHelper soldatoDBOpenHelper;	
	
	public SoldatoCollectionProvider(Context con){
		context = con;
		soldatoDBOpenHelper = new SoldatoDBOpenHelper(context);
	}
	public void insert(SoldatoActCenterInfo soldatoActCenterInfo){
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getWritableDatabase();
		// id is an INTEGER PRIMARY KEY, so inserting an id already collected makes execSQL throw;
		// counts and state values land in TEXT columns. The photo column takes getIcon().
		sqLiteDatabase.execSQL(INSERT_STRING + "(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{soldatoActCenterInfo.getActId(),
				soldatoActCenterInfo.getName(),
				soldatoActCenterInfo.getLocation(),
				soldatoActCenterInfo.getSource(),
				soldatoActCenterInfo.getIcon(),
				soldatoActCenterInfo.getMemberCount(),
				soldatoActCenterInfo.getAttendState(),
				soldatoActCenterInfo.getAttendStateName(),
				soldatoActCenterInfo.getViewCount(),
				soldatoActCenterInfo.getStartTime(),
				soldatoActCenterInfo.getEndTime()
				});
	}
	
	public void delete(String id){
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getWritableDatabase();
		// Removing an id that is not collected changes no row and raises no error.
		sqLiteDatabase.execSQL(DELETE_STRING + "id=?", new Object[]{id});
	}

	public void deleteAll(){
		// Ids are copied out and the cursor closed first, so each delete opens the writable
		// database with no cursor left open; an empty table leaves the list empty and nothing
		// runs.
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
	
	/**
	 * 根据id查找收藏活动信息
	 */
	public SoldatoActCenterInfo find(String id){
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(FIND_STRING + "id=?", new String[]{id});
		
		SoldatoActCenterInfo result;
		
		// Null means the id is not collected; only the first row is read, and the photo column is
		// read back into setSmallImg.
		if (cursor.moveToFirst()) {
			result = new SoldatoActCenterInfo();
			result.setActId(cursor.getString(cursor.getColumnIndex("id")));
			result.setName(cursor.getString(cursor.getColumnIndex("name")));
			result.setLocation(cursor.getString(cursor.getColumnIndex("location")));
			result.setSource(cursor.getString(cursor.getColumnIndex("source")));
			result.setSmallImg(cursor.getString(cursor.getColumnIndex("photo")));
			result.setMemberCount(cursor.getString(cursor.getColumnIndex("member_count")));
			result.setAttendState(cursor.getString(cursor.getColumnIndex("attend_state")));
			result.setAttendStateName(cursor.getString(cursor.getColumnIndex("attend_state_name")));
			result.setViewCount(cursor.getString(cursor.getColumnIndex("view_count")));
			result.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
			result.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
			
			// The type label is not stored; it is filled from a string resource on each read, so
			// it follows the current locale.
			result.setTypeStr(context.getString(R.string.center_collect));
			
		}else{
			result = null;
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * 获取收藏活动信息
	 */
	public List<SoldatoActCenterInfo> getCollection(){
		List<SoldatoActCenterInfo> soldatoActCenterInfos = new ArrayList<SoldatoActCenterInfo>();
		SQLiteDatabase sqLiteDatabase = soldatoDBOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(FIND_ALL_STRING, new String[]{});
		
		// Each row becomes a fresh object; with no ORDER BY, list order is whatever SQLite
		// returns, and an empty table gives an empty list.
		while (cursor.moveToNext()) {
			SoldatoActCenterInfo soldatoActCenterInfo = new SoldatoActCenterInfo();
			soldatoActCenterInfo.setActId(cursor.getString(cursor.getColumnIndex("id")));
			soldatoActCenterInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
			soldatoActCenterInfo.setLocation(cursor.getString(cursor.getColumnIndex("location")));
			soldatoActCenterInfo.setSource(cursor.getString(cursor.getColumnIndex("source")));
			soldatoActCenterInfo.setMemberCount(cursor.getString(cursor.getColumnIndex("member_count")));
			soldatoActCenterInfo.setSmallImg(cursor.getString(cursor.getColumnIndex("photo")));
			soldatoActCenterInfo.setAttendState(cursor.getString(cursor.getColumnIndex("attend_state")));
			soldatoActCenterInfo.setAttendStateName(cursor.getString(cursor.getColumnIndex("attend_state_name")));
			soldatoActCenterInfo.setViewCount(cursor.getString(cursor.getColumnIndex("view_count")));
			soldatoActCenterInfo.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
			soldatoActCenterInfo.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));	
			
			// This is the same resource label as in find, so both read paths give objects marked
			// alike.
			soldatoActCenterInfo.setTypeStr(context.getString(R.string.center_collect));
			
			soldatoActCenterInfos.add(soldatoActCenterInfo);
		}
		cursor.close();
		
		return soldatoActCenterInfos;
	}
}
