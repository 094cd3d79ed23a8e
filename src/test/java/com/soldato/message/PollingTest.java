/*
 * Follows unread-notice polling from login to exit. Logging in must schedule a repeating
 * ELAPSED_REALTIME alarm every 60 s. fire() turns one alarm into one run of SoldatoMessageService
 * and waits until the service stops itself. A run with unread notices posts a notification
 * carrying the count. A run that can't reach StubServer, or finds nothing unread, posts none. Two
 * back presses on home cancel the alarm.
 */
package com.soldato.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.login.LoginActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {
    /** Fires the alarm: its intent must reach the polling service, which then runs once. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sending the alarm's PendingIntent only records the start request under Robolectric; the
        // service is built and started by hand below.
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SoldatoMessageService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        ServiceController<SoldatoMessageService> service = Robolectric.buildService(SoldatoMessageService.class, started);
        // Flags 0 and start id 1, as for a first plain start.
        service.create().startCommand(0, 1);
        // The service stopping itself marks the end of one poll, so callers can check
        // notifications right after.
        TestSupport.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void loginStartsTheAlarmEachFiringNotifiesUnreadAndExitStopsIt() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUserAccount)).setText("alice");
        ((EditText) login.findViewById(R.id.editTextUserPassword)).setText("alice123");
        login.findViewById(R.id.buttonLogin).performClick();
        // The home screen's intent is kept so that screen can be built at the end for the exit
        // check.
        Intent homeIntent = TestSupport.nextStarted(login);

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(60 * 1000, alarm.getIntervalMs());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        fire(alarm);
        // Takes the first posted notification; its expected text carries the unread count 5.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("您有5条未读消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The stand-in can't be reached for one poll: nothing is posted, and the service's thread ends cleanly.
        notifications.cancelAll();
        ProxySelector proxies = ProxySelector.getDefault();
        // Connections that consult the default ProxySelector go to port 9 on the loopback address,
        // so this poll's request fails; the finally block restores the selector whatever happens.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            fire(alarm);
        } finally {
            ProxySelector.setDefault(proxies);
        }
        // cancelAll emptied the list before this firing, so any entry here would come from the
        // failed poll.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Nothing unread: no notification.
        for (StubServer.M n : StubServer.notices("1")) {
            // Status "2" marks a notice read; every notice of alice (uid 1) is set so the next
            // poll finds none unread.
            n.put("status", "2");
        }
        fire(alarm);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Back twice on the home screen sends the exit broadcast, which cancels the alarm.
        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class, homeIntent).setup().get();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waiting for the finish also lets the exit broadcast be delivered before the alarms are
        // checked.
        TestSupport.idleUntil(() -> home.isFinishing());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
