/*
 * Tests password login and holds helpers that the other login tests reuse. open builds
 * LoginActivity and waits until its login button is wired. type fills the two fields and taps
 * login. awaitToast idles until a given text is the latest toast. The test tries empty input, then
 * a wrong password, then a good login. It checks the saved user and session, the server's own
 * check of that session and the scheduled message alarm. A reopened login screen shows the account
 * but no password, and a login whose profile request fails stays on the login screen.
 */
package com.soldato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.network.retrofit.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    /**
     * Idles until the newest toast equals text; a matching toast that a later toast has replaced
     * does not count.
     */
    static void awaitToast(final String text) {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Resolves the string resource against the test application and waits for that text.
     */
    static void awaitToast(int res) {
        awaitToast(RuntimeEnvironment.getApplication().getString(res));
    }

    /**
     * The login button gets its listener some time after setup, so open waits for it; a click
     * before that would do nothing.
     */
    static LoginActivity open() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.buttonLogin).hasOnClickListeners();
            }
        });
        return login;
    }

    static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editTextUserAccount)).setText(user);
        ((EditText) login.findViewById(R.id.editTextUserPassword)).setText(password);
        // The click only starts the login; callers wait for its result with awaitToast or
        // nextStarted.
        login.findViewById(R.id.buttonLogin).performClick();
    }

    @Test
    public void passwordLogin() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        LoginActivity login = open();
        // Empty fields are rejected with login_wrong1_empty.
        type(login, "", "");
        awaitToast(R.string.login_wrong1_empty);
        type(login, "bob", "wrong1");
        awaitToast(R.string.login_wrong2_wrong);

        type(login, "bob", "bob123");
        awaitToast(R.string.login_succeed);
        Intent next = TestSupport.nextStarted(login);
        assertEquals(SoldatoHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("bob", DataUtil.getUserInfo().getUserName());
        assertEquals("13800000002", DataUtil.getUserInfo().getPhone());
        assertTrue(DataUtil.getSession().startsWith("ci_session_id="));
        // toBlocking().first() waits for the RxJava call's single result; error 0 means the server
        // accepts the saved session.
        assertEquals(0, (int) RetrofitClient.getSoldatoApi().checkLogin(DataUtil.getSession())
                .toBlocking().first().getError());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        assertEquals("SOLDATO_MESSAGE_SERVICE",
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());

        // A fresh login screen shows what the previous login saved.
        LoginActivity again = open();
        assertEquals("bob", ((EditText) again.findViewById(R.id.editTextUserAccount)).getText().toString());
        // The account is remembered; the password is neither kept nor filled in again.
        assertEquals("", ((EditText) again.findViewById(R.id.editTextUserPassword)).getText().toString());
        // The password preference reads back as the empty default that is passed in.
        assertEquals("", DataUtil.getSpfString("user_account", "key_user_account_soldato_password", ""));

        // The profile request after the login fails (the stand-in's store is down): an error, no crash.
        type(again, "bob", "bob123");
        // Polls on the test thread until login has stored a session, so removing the users store
        // hits the request made after login rather than the login itself.
        while (DataUtil.getSession().isEmpty()) {
            Thread.sleep(20);
        }
        StubServer.db().remove("users");
        awaitToast("error code 500");
        // No activity was started, so the failed profile request keeps the user on the login
        // screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
