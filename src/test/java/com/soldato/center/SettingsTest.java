/*
 * Checks the four preferences of the settings screen by title, then changes them one at a time.
 * After each change it fires a reminder to see what the notification carries. With the picked
 * ringtone and vibration off, the notification has that sound and no vibrate flag. In silent mode
 * it has no sound, and with reminders off none is posted at all. fire schedules a reminder through
 * SoldatoAlarm, sends the next scheduled alarm's PendingIntent and returns the notification posted
 * under the act id.
 */
package com.soldato.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.widget.ListView;

import com.soldato.setting.SettingsActivity;
import com.soldato.util.alarm_collection.*;
import com.soldato.util.object.act.SoldatoActAlarmInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void notificationSettingsChangeWhatTheAlarmPosts() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the preference list fill before it is read.
        ShadowLooper.idleMainLooper();
        ListView list = settings.getListView();
        String titles = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles += ((Preference) list.getAdapter().getItem(i)).getTitle() + " ";
        }
        // The expected string ends with a space because each title is followed by one.
        assertEquals("活动提醒 提醒铃声 静音 振动 ", titles);

        list.performItemClick(null, 1, 1);   // ringtone: the picker answers with a sound
        // The ringtone preference starts the picker for a result; the picked URI is handed back
        // through receiveResult.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        Uri bell = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
        list.performItemClick(null, 3, 3);   // vibration off
        // Each fire uses a different act id, and so a different notification id, so an earlier
        // notification is never returned.
        Notification n = fire(settings, "1");
        assertEquals(bell, n.sound);
        assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);

        list.performItemClick(null, 2, 2);   // silent
        assertNull(fire(settings, "3").sound);

        list.performItemClick(null, 0, 0);   // reminders off: the alarm only drops its row
        assertNull(fire(settings, "6"));
    }

    /** Sets a reminder, lets its alarm go off and returns the notification posted. */
    static Notification fire(Context context, String actId) throws Exception {
        SoldatoActAlarmInfo info = new SoldatoActAlarmInfo();
        info.setActId(actId);
        info.setName(actId);
        // The ring time is one hour before the start.
        info.setStartTime("2030-01-01 10:00:00");
        info.setRingTime("2030-01-01 09:00:00");
        new SoldatoAlarm(context).setAlarm(info);
        // The reminder is stored before firing and removed after, whether or not a notification is
        // posted.
        assertTrue(new SoldatoAlarmProvider(context).ifExist(actId));
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertFalse(new SoldatoAlarmProvider(context).ifExist(actId));
        // The act id is parsed as the notification id; null comes back when nothing was posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(actId));
    }
}
