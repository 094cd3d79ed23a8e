/*
 * Tests the More tab of the home screen. Each test opens it through openMoreTab, which resets the
 * stub server and the recorded alert dialogs and logs in with a profile. One test checks the about
 * dialog's version text, and one checks that the settings row starts the settings screen with its
 * reminder preference. The last walks the clear-cache dialog three times, then log out, then exit
 * on a fresh home from a second openMoreTab call. It checks the effects through the image loader,
 * the favourites and reminders providers, the alarm manager and DataUtil's session and stored
 * values.
 */
package com.soldato.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.login.LoginActivity;
import com.soldato.message.SoldatoMessage;
import com.soldato.setting.SettingsActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.InitImageLoaderUtil;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.alarm_collection.SoldatoAlarm;
import com.soldato.util.alarm_collection.SoldatoAlarmProvider;
import com.soldato.util.alarm_collection.SoldatoCollectionProvider;
import com.soldato.util.object.act.SoldatoActAlarmInfo;
import com.soldato.util.object.act.SoldatoActCenterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The More tab (tab 3 of home): about, settings, log out, exit and the caches. */
@RunWith(RobolectricTestRunner.class)
public class OthersTabTest {
    /**
     * This field is reassigned by every openMoreTab call, including the second one inside the last
     * test.
     */
    private SoldatoHomeActivity home;

    @Before
    public void openMoreTab() {
        TestSupport.startServer();
        StubServer.reset();
        // Clearing the recorded alert dialogs keeps a dialog from an earlier test from being read
        // as the latest.
        ShadowAlertDialog.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        // The current_tab extra of 3 selects the More tab.
        home = Robolectric.buildActivity(SoldatoHomeActivity.class,
                new Intent().putExtra("current_tab", 3)).setup().get();
    }

    @Test
    public void aboutShowsTheVersion() {
        home.findViewById(R.id.layout_app_info).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前版本：1.6.3", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void settingsRowOpensSettings() {
        home.findViewById(R.id.layout_settings).performClick();
        Intent next = TestSupport.nextStarted(home);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen is built from the started intent and is a PreferenceActivity, so
        // preferences can be looked up by key.
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertEquals("活动提醒", settings.findPreference("notifications_new_message").getTitle());
    }

    @Test
    public void logOutExitAndCaches() throws Exception {
        // Clear caches: image cache, favourites and reminders, each with its toast.
        new InitImageLoaderUtil(home).initImageLoader();
        // After the image loader is set up, an empty file in its disk cache directory and a 4x4
        // bitmap in its memory cache give the image clear something to remove.
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "poster");
        assertTrue(cached.createNewFile());
        ImageLoader.getInstance().getMemoryCache().put("poster", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        SoldatoActCenterInfo favourite = new SoldatoActCenterInfo();
        favourite.setActId("1");
        // One favourite and one reminder for act 1 give the other two clears something to remove;
        // setting the reminder also schedules an alarm.
        new SoldatoCollectionProvider(home).insert(favourite);
        SoldatoActAlarmInfo reminder = new SoldatoActAlarmInfo();
        reminder.setActId("1");
        reminder.setRingTime("2030-01-01 09:00:00");
        new SoldatoAlarm(home).setAlarm(reminder);
        // Each pass reopens the clear-cache dialog and taps buttons[i], expecting toasts[i]:
        // button1 clears images, button2 favourites and button3 reminders.
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3};
        int[] toasts = {R.string.clear_cache_complete_image, R.string.clear_cache_complete_collect,
                R.string.clear_cache_complete_ring};
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.layout_clear_cache).performClick();
            // The latest dialog is the one this pass just opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(home.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // After all three passes, the cache file is gone, the memory cache is empty, no favourite
        // or reminder is left and no alarm is scheduled.
        assertFalse(cached.exists());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        assertTrue(new SoldatoCollectionProvider(home).getCollection().isEmpty());
        assertTrue(new SoldatoAlarmProvider(home).getRing().isEmpty());
        assertTrue(shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        // Log out: session and profile cleared, login opens, home closes; the account is kept.
        DataUtil.setSpfString("user_account", "key_user_account_soldato_username", "alice");
        // The saved username was set just before log out so that it can be checked as kept
        // afterwards.
        home.findViewById(R.id.layout_log_out).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
        // Log out leaves an empty-string session and a null profile.
        assertEquals("", DataUtil.getSession());
        assertNull(DataUtil.getUserInfo());
        assertTrue(home.isFinishing());
        assertEquals("alice", DataUtil.getSpfString("user_account", "key_user_account_soldato_username", null));

        // Exit: asks, clears session, account and profile, stops the polling and closes home.
        openMoreTab();
        // openMoreTab ran again, giving a fresh logged-in home, and starting polling schedules
        // exactly one alarm.
        new SoldatoMessage(home).startPollingService();
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        home.findViewById(R.id.layout_exit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(ask).getMessage().toString());
        // Exit acts only after the positive button; the wait runs queued work until home is
        // finishing.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> home.isFinishing());
        assertEquals("", DataUtil.getSession());
        assertNull(DataUtil.getUserInfo());
        // Unlike log out, exit removes the saved username, and the polling alarm is cancelled.
        assertNull(DataUtil.getSpfString("user_account", "key_user_account_soldato_username", null));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
