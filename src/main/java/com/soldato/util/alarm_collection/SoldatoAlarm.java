/*
 * Schedules and cancels one-shot alarm broadcasts for activities and mirrors each change in the
 * alarm table through SoldatoAlarmProvider. setAlarm sets the broadcast and then inserts the row;
 * deleteAlarm cancels the broadcast and then deletes the row. Both key the PendingIntent on the
 * activity id, which must parse as an int or parseInt throws.
 */
package com.soldato.util.alarm_collection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.soldato.util.TimeConvertUtil;
import com.soldato.util.object.act.SoldatoActAlarmInfo;

/**
 * 闹钟管理
 * 
 */
public class SoldatoAlarm {

	private Context context;
	private PendingIntent pendingIntent;	
	private SoldatoAlarmProvider soldatoAlarmProvider;			
	
	private AlarmManager alarmManager; 
	
	public SoldatoAlarm(Context ct)	{
		context=ct;
		soldatoAlarmProvider = new SoldatoAlarmProvider(context);
	}
	/**
	 * 设置闹钟
	 */
	public void setAlarm(SoldatoActAlarmInfo soldatoActAlarmInfo){
		// The action plus the activity id as request code identify the alarm; FLAG_CANCEL_CURRENT
		// drops any earlier one for the same id.
		Intent intent = new Intent("SOLDATO_ALARM_RECEIVER");//定制Intent
		intent.putExtra("id", soldatoActAlarmInfo.getActId());
		intent.putExtra("title", soldatoActAlarmInfo.getName());
		intent.putExtra("location", soldatoActAlarmInfo.getLocation());
		intent.putExtra("start_time", soldatoActAlarmInfo.getStartTime());
		//将Intent封装为PendingIntent，供AlarmManager调用。
		pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(soldatoActAlarmInfo.getActId()),
	            				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		TimeConvertUtil timeConvertUtil = new TimeConvertUtil();
		long ringTime =timeConvertUtil.getTimeInMillisFromString(soldatoActAlarmInfo.getRingTime());//获取闹钟计时时间
		// RTC_WAKEUP takes ringTime as wall-clock milliseconds and wakes the device; the alarm is
		// already set when the insert below runs.
		alarmManager.set(AlarmManager.RTC_WAKEUP, ringTime, pendingIntent);
		try{
			soldatoAlarmProvider.insert(soldatoActAlarmInfo);
		}
		catch(Exception e){
			Toast.makeText(context,"添加失败", Toast.LENGTH_SHORT)
				.show();
		}
	}
	/**
	 * 删除闹钟
	 */
    public void deleteAlarm(String id) {
        // This uses the same action and request code as setAlarm; extras are ignored when
        // PendingIntents are matched, so none are needed here.
        Intent intent = new Intent("SOLDATO_ALARM_RECEIVER");//定制Intent
        pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id),
                						intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        
        try{
        	soldatoAlarmProvider.delete(id);
		}
		catch(Exception e){
			Toast.makeText(context,"删除失败", Toast.LENGTH_SHORT)
				.show();
		}
    }
	
}
