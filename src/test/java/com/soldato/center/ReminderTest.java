/*
 * Sets a reminder for alice's act 1, one hour before its start, through the row menu's date and
 * time dialogs. It checks the toast, the stored ring time in SoldatoAlarmProvider and the
 * AlarmManager schedule. It then deletes the reminder, adds it again and fires the alarm's
 * PendingIntent by hand. It checks the notification, where its tap leads, and that the stored
 * reminder is gone. A second act's reminder shows that each notification keeps its own act id.
 * addReminder asserts that the row's third menu item is the add entry, so the row must have no
 * reminder yet.
 */
package com.soldato.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;

import com.soldato.TestSupport;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.alarm_collection.SoldatoAlarmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Test
    public void reminderIsSetDeletedAndFiresTheNotification() throws Exception {
        Centre.start("alice");
        Centre c = Centre.open();
        // Row menus are opened only once the list shows alice's acts.
        TestSupport.idleUntil(() -> c.names().equals(Centre.ALICE_ATTENDS));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar ring = Calendar.getInstance();
        // The ring time is the act's start minus one hour, in the stored format. A start at
        // 14:00:00 gives a ring text ending 13:00:00.
        ring.setTime(format.parse((String) StubServer.act("1").get("start_time")));
        ring.add(Calendar.HOUR_OF_DAY, -1);
        String ringText = format.format(ring.getTime());
        SoldatoAlarmProvider stored = new SoldatoAlarmProvider(c.home);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) c.home.getSystemService(Context.ALARM_SERVICE));

        addReminder(c, 2, ring);
        // The toast gives the gap between ring and start: 0 days, 1 hour, 0 minutes.
        assertEquals("距活动开始时间:0天1小时0分钟时提醒", ShadowToast.getTextOfLatestToast());
        // The stored ring time is kept under the act id "1", so row 2 is act 1.
        assertEquals(ringText, stored.getRing("1").getRingTime());
        // The next scheduled alarm is set for the ring time itself.
        assertEquals(ring.getTimeInMillis() / 1000 * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);

        AlertDialog menu = c.menu(2);
        // Once a reminder exists, the third item becomes the delete entry and shows the stored
        // time.
        assertEquals("删除提醒(已设置提醒时间为:" + ringText + ")", menu.getListView().getAdapter().getItem(2));
        shadowOf(menu).clickOnItem(2);
        assertFalse(stored.ifExist("1"));
        // Deleting clears both the stored row and the scheduled alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        addReminder(c, 2, ring);
        // Sending the PendingIntent delivers the alarm without moving the clock; idling the main
        // looper lets it be handled.
        alarms.getNextScheduledAlarm().operation.send();   // its time has come
        ShadowLooper.idleMainLooper();
        // The notification id equals the act id, 1.
        Notification n = shadowOf((NotificationManager) c.home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("活动提醒: 活动即将开始：人工智能入门讲座", n.extras.getString(Notification.EXTRA_TITLE)
                + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Uri.parse(""), n.sound);   // the ringtone setting's default
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SoldatoDetailActivity.class.getName() + " 1", tap.getComponent().getClassName() + " " + tap.getStringExtra("id"));
        // Firing also removes the stored reminder.
        assertFalse(stored.ifExist("1"));

        // a second act's reminder rings while the first notification is still shown: its tap opens its own act
        ring.setTime(format.parse((String) StubServer.act("3").get("start_time")));
        ring.add(Calendar.HOUR_OF_DAY, -1);
        addReminder(c, 3, ring);
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        // The second act's notification is posted under id 3, apart from act 1's.
        Notification second = shadowOf((NotificationManager) c.home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals("3", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("id"));
        // The first notification's intent still carries act 1, so the second did not replace it.
        assertEquals("1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id"));
    }

    /** Add reminder: the date dialog keeps the act's day; the time is set to the ring time. */
    static void addReminder(Centre c, int position, Calendar ring) {
        AlertDialog menu = c.menu(position);
        assertEquals("添加提醒", menu.getListView().getAdapter().getItem(2));
        shadowOf(menu).clickOnItem(2);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the hour and minute are set, which is enough because the ring time falls on a whole
        // hour.
        time.updateTime(ring.get(Calendar.HOUR_OF_DAY), ring.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
