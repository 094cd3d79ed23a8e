package com.soldato.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 启用service获取数据
 */

public class SoldatoMessage {
	private Context context;
	/**
	 * Repeat interval in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	private int timeGap = 60 * 1000;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;

	public SoldatoMessage(Context con) {
		context = con;
	}

	/**
	 * 开启服务
	 */
	public void startPollingService() {
		// The service is resolved by the action "SOLDATO_MESSAGE_SERVICE"; stopPollingService
		// relies on the same action and request code 0.
		Intent intent = new Intent("SOLDATO_MESSAGE_SERVICE").setPackage(context.getPackageName());
		pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The first trigger is now. ELAPSED_REALTIME does not wake the device, so alarms due
		// during sleep fire after wake-up.
		long triggerAtTime = SystemClock.elapsedRealtime();
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				triggerAtTime, timeGap, pendingIntent);
	}

	/**
	 * 停止服务
	 */
	public void stopPollingService() {
		// Same action and request code as the start call, so the PendingIntent matches and cancel
		// removes the repeating alarm.
		Intent intent = new Intent("SOLDATO_MESSAGE_SERVICE").setPackage(context.getPackageName());
		pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
