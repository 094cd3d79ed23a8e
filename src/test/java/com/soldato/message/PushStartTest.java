/*
 * Checks that opening the login screen starts push. Channel public must map to SoldatoHomeActivity
 * and be saved on the current installation, and the installation must have an id. It then opens
 * three push screens and requires each to stay open with a content view.
 */
package com.soldato.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.soldato.TestSupport;
import com.soldato.login.LoginActivity;
import com.soldato.message.push.Callback1;
import com.soldato.message.push.Callback2;
import com.soldato.message.push.SoldatoPushActSendActivity;
import com.soldato.message.push.SoldatoPushService;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushStartTest {
    @Test
    public void loginStartsPushAndThePushScreensOpen() {
        TestSupport.startServer();
        StubServer.reset();
        // Unsubscribing first means the saved channel checked below can only come from the login
        // screen's setup.
        new SoldatoPushService(RuntimeEnvironment.getApplication()).unsubscribe("public");
        assertFalse(AVInstallation.getCurrentInstallation().getSavedChannels().contains("public"));

        // Only setup() is needed; no login is performed here.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(SoldatoHomeActivity.class, PushService.getSubscriptions().get("public"));
        assertEquals(SoldatoHomeActivity.class, PushService.getDefaultPushCallback());
        assertTrue(AVInstallation.getCurrentInstallation().getSavedChannels().contains("public"));
        assertFalse(AVInstallation.getCurrentInstallation().getInstallationId().isEmpty());

        // Saved before the loop, because opening one of the screens replaces the default handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Each screen is built, started and resumed on its own with no extras, and none may
            // finish itself.
            for (Class<? extends Activity> screen : new Class[]{Callback1.class, Callback2.class,
                    SoldatoPushActSendActivity.class}) {
                Activity activity = Robolectric.buildActivity(screen).setup().get();
                assertFalse(activity.isFinishing());
                assertTrue(activity.findViewById(android.R.id.content) != null);
            }
        } finally {
            // SoldatoPushActSendActivity installs the crash handler; keep it out of later tests
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
