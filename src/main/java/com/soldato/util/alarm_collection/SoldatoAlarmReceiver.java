/*
 * Turns a fired alarm broadcast into a status-bar notification built from the extras SoldatoAlarm
 * packed, honoring the user's notification preferences. It reads the preferences, shows a toast,
 * attaches a tap target that opens SoldatoDetailActivity when a connection exists, applies the
 * sound and vibration settings, posts the notification, and then removes the alarm through
 * SoldatoAlarm.
 */
package com.soldato.util.alarm_collection;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.util.TimeConvertUtil;
import com.soldato.util.check.network.CheckNetwork;

/**
 * Handles the "SOLDATO_ALARM_RECEIVER" broadcasts scheduled by SoldatoAlarm. Every path ends by
 * deleting the fired alarm, so each alarm rings at most once.
 */
public class SoldatoAlarmReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;

	private Notification notification;
	private PendingIntent pendingIntent;
	
	private SoldatoAlarm soldatoAlarm;
	
	private SharedPreferences sharedPreferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		
		String id = intent.getStringExtra("id");
		String title = intent.getStringExtra("title");
		String location = intent.getStringExtra("location");
		String start_time = intent.getStringExtra("start_time");
		
		// When the notifications preference is off, the alarm is removed without any toast or
		// notification; the preference defaults to on.
		if(!sharedPreferences.getBoolean("notifications_new_message", true)){
			soldatoAlarm=new SoldatoAlarm(context);
			soldatoAlarm.deleteAlarm(id);
			return;
		}
		
		Toast.makeText(context, context.getString(R.string.notification_acts)
				+ title,
				Toast.LENGTH_SHORT).show();
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		TimeConvertUtil timeConvertUtil = new TimeConvertUtil();
		
		// 网络状态
		CheckNetwork checkNetwork = new CheckNetwork(context);
		// A connection type of 0 is treated as offline: only a toast is shown and no new detail
		// PendingIntent is built here.
		if (checkNetwork.getConnectionType() == 0) {
			Toast.makeText(context, context.getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
		} else {
			Intent detailIntent = new Intent(context, SoldatoDetailActivity.class);
			detailIntent.putExtra("id", id);
			// The activity id as request code gives each activity its own PendingIntent, so a tap
			// opens the matching detail page.
			pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(id), detailIntent, 0);
		}

		// The shown timestamp is the activity's start time, not the ring time.
		notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.notification_soldato_acts))
				.setContentText(
						context.getString(R.string.notification_acts)
								+ title)
				.setWhen(timeConvertUtil.getTimeInMillisFromString(start_time))
				.setContentIntent(pendingIntent).build();
		
		// Sound is applied unless silent mode is on; the ringtone URI string comes from
		// preferences.
		if (!sharedPreferences.getBoolean("notifications_new_message_silent", false)) {
			Log.i("dev", "sp:" + sharedPreferences.getString("notifications_new_message_ringtone", ""));
			notification.sound = Uri.parse(sharedPreferences.getString("notifications_new_message_ringtone", ""));
		}
		
		if(sharedPreferences.getBoolean("notifications_new_message_vibrate", true))
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;//点击后自动清除
		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;//显示通知灯
		// The activity id doubles as the notification id, so a later alarm for the same activity
		// replaces the earlier notification.
		notificationManager.notify(Integer.parseInt(id), notification);

		soldatoAlarm=new SoldatoAlarm(context);
		soldatoAlarm.deleteAlarm(id);

	}

}
