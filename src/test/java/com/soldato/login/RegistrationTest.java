/*
 * Tests phone registration across three screens and holds helpers that PasswordResetTest reuses.
 * Step one checks phone and password locally, then asks the server for an SMS code. Step two picks
 * a school through RegisterSchoolSelectionActivity and its result, resends the code and submits.
 * resendWhileStoreDown taps resend while StubServer's sessions store is removed, and it fails if
 * any thread the tap started throws. The new account is then used to log in.
 */
package com.soldato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.login.register.RegisterPhoneFirstActivity;
import com.soldato.login.register.RegisterPhoneSecondActivity;
import com.soldato.login.register.RegisterSchoolSelectionActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Writes text into any TextView-based field by id, which covers EditText.
     */
    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void pick(ListView list, int position) {
        // The adapter builds a fresh row view for the position, and the click passes the position
        // as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the work the click posted, such as showing the next list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps resend while the stand-in's store is down (it answers 500 and sets no cookie): nothing may crash. */
    static void resendWhileStoreDown(Activity screen) throws InterruptedException {
        // Exceptions thrown on worker threads never reach JUnit, so the default handler collects
        // them and they are asserted empty at the end.
        List<Throwable> uncaught = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Threads alive before the tap are recorded, so only threads started after it are joined.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        // Without sessions the server answers 500 and sets no cookie; the value is kept so it can
        // be restored.
        Object sessions = StubServer.db().remove("sessions");
        screen.findViewById(R.id.buttonResend).performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default Thread- name prefix are joined; threads with other
            // names are not waited on.
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join();
            }
        }
        StubServer.db().put("sessions", sessions);
        // The previous handler is restored before the assertion, so a failure does not leave the
        // collector installed.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // Comparing with an empty list puts any caught exceptions into the failure message.
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void register() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        LoginActivity start = PasswordLoginTest.open();
        start.findViewById(R.id.textViewRegister).performClick();
        RegisterPhoneFirstActivity first = Robolectric.buildActivity(RegisterPhoneFirstActivity.class,
                TestSupport.nextStarted(start)).setup().get();
        // Each row is phone, password and expected toast: a ten-digit phone, a three-character
        // password, then an all-digit password.
        String[][] bad = {{"1390000001", "abc123", "请输入正确的手机号码"}, {"13900000001", "abc", "密码长度错误"},
                {"13900000001", "12345678", "密码不能为纯数字"}};
        for (String[] b : bad) {
            set(first, R.id.editTextPhonenumber, b[0]);
            set(first, R.id.editTextPassword, b[1]);
            first.findViewById(R.id.buttonNext).performClick();
            // No wait is used, so these checks show their toast within the click itself.
            assertEquals(b[2], ShadowToast.getTextOfLatestToast());
        }
        set(first, R.id.editTextPassword, "dave123");
        // The stand-in's store is down (it answers 500 and sets no cookie): a toast, still step one.
        Object sessions = StubServer.db().remove("sessions");
        first.findViewById(R.id.buttonNext).performClick();
        // With no session cookie, step one reports network_disconnected and stays on the same
        // screen.
        PasswordLoginTest.awaitToast(R.string.network_disconnected);
        assertNull(shadowOf(first).getNextStartedActivity());
        StubServer.db().put("sessions", sessions);
        first.findViewById(R.id.buttonNext).performClick();
        final RegisterPhoneSecondActivity second = Robolectric.buildActivity(RegisterPhoneSecondActivity.class,
                TestSupport.nextStarted(first)).setup().get();
        // The first SMS went to the new phone number.
        assertEquals("13900000001", StubServer.sms().get(0).get("mobile"));

        // School: typed (unknown), then regions -> schools in the list.
        second.findViewById(R.id.editTextSchool).requestFocus();
        // Focusing the school field starts the selection screen; its intent is kept so the result
        // can be delivered back.
        Intent pickSchool = shadowOf(second).getNextStartedActivity();
        ActivityController<RegisterSchoolSelectionActivity> schoolScreen = Robolectric.buildActivity(
                RegisterSchoolSelectionActivity.class, pickSchool).setup();
        // The controller is kept so the screen can be recreated later.
        RegisterSchoolSelectionActivity school = schoolScreen.get();
        set(school, R.id.searchInput, "无名大学");
        school.findViewById(R.id.buttonNext).performClick();
        // An unknown typed name is rejected with a toast before any list pick.
        assertEquals("没有找到输入的学校", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // The first pick, at position 1, is a region; the second pick, also at position 1, chooses
        // from that region's schools.
        pick((ListView) school.findViewById(R.id.listViewSelection), 1);
        // Turned (recreated) while the region's schools show: still that one list.
        school = schoolScreen.recreate().get();
        // One child in container means recreation did not add a second list.
        assertEquals(1, ((ViewGroup) school.findViewById(R.id.container)).getChildCount());
        pick((ListView) school.findViewById(R.id.listViewSelection), 1);
        assertEquals("师范大学", ((TextView) school.findViewById(R.id.searchInput)).getText().toString());
        school.findViewById(R.id.buttonNext).performClick();
        // The chosen school's ID extra is 39, the id checked later on the stored user.
        assertEquals("39", shadowOf(school).getResultIntent().getStringExtra("ID"));
        // receiveResult delivers the selection screen's result code and intent to the register
        // screen, as onActivityResult would.
        shadowOf(second).receiveResult(pickSchool, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
        assertEquals("师范大学", ((TextView) second.findViewById(R.id.editTextSchool)).getText().toString());

        // Resend: nothing during the countdown; after it a failed request crashes nothing; then a new code.
        second.findViewById(R.id.buttonResend).performClick();
        // A tap during the countdown sends no SMS, so the count stays at one.
        assertEquals(1, StubServer.sms().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resendWhileStoreDown(second);
        // Another 61 seconds pass before the button's label is checked and resend is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("再次获取验证码", ((TextView) second.findViewById(R.id.buttonResend)).getText().toString());
        // The screen's ci_session_id field is read by reflection, and the resend counts as done
        // once that field changes.
        final String cookie = ReflectionHelpers.getField(second, "ci_session_id");
        second.findViewById(R.id.buttonResend).performClick();
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cookie.equals(ReflectionHelpers.getField(second, "ci_session_id"));
            }
        });
        // The successful resend sent the second SMS.
        assertEquals(2, StubServer.sms().size());

        // The wrong code is 000000, or 000001 when the real code is 000000, so it always differs
        // from the real code.
        String code = StubServer.lastSmsCode();
        set(second, R.id.editTextPhoneCaptcha, code.equals("000000") ? "000001" : "000000");
        set(second, R.id.editTextUserName, "dave");
        set(second, R.id.editTextRealName, "赵四");
        second.findViewById(R.id.buttonNext).performClick();
        PasswordLoginTest.awaitToast("验证码错误");
        set(second, R.id.editTextPhoneCaptcha, code);
        second.findViewById(R.id.buttonNext).performClick();
        PasswordLoginTest.awaitToast("注册成功");
        assertEquals(LoginActivity.class.getName(),
                TestSupport.nextStarted(second).getComponent().getClassName());
        // StubServer.user returns the stored record, whose school map carries the chosen id 39.
        assertEquals("39", ((StubServer.M) StubServer.user("dave").get("school")).get("id"));

        // Logging in with the step-one password shows the new account works.
        LoginActivity login = PasswordLoginTest.open();
        PasswordLoginTest.type(login, "dave", "dave123");
        assertEquals(SoldatoHomeActivity.class.getName(),
                TestSupport.nextStarted(login).getComponent().getClassName());
    }
}
