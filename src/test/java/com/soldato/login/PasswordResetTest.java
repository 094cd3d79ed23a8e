/*
 * Runs password recovery end to end. buttonTour on the login screen leads to
 * PasswordRetrieveFirst, where the phone number is sent. The flow then moves to
 * PasswordRetrieveSecond, where the SMS code and a new password are entered. Each screen is built
 * from the intent the one before it started. Resend is also checked for surviving a failed
 * request, and afterwards only the new password logs bob in.
 */
package com.soldato.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.login.passwordretrieve.PasswordRetrieveFirst;
import com.soldato.login.passwordretrieve.PasswordRetrieveSecond;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    @Test
    public void resetPassword() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        LoginActivity start = PasswordLoginTest.open();
        start.findViewById(R.id.buttonTour).performClick();
        PasswordRetrieveFirst first = Robolectric.buildActivity(PasswordRetrieveFirst.class,
                TestSupport.nextStarted(start)).setup().get();
        RegistrationTest.set(first, R.id.editTextPhoneNumber, "13800000002");
        first.findViewById(R.id.buttonNext).performClick();
        PasswordRetrieveSecond second = Robolectric.buildActivity(PasswordRetrieveSecond.class,
                TestSupport.nextStarted(first)).setup().get();
        // StubServer.sms() records the messages sent; the first one went to bob's number.
        assertEquals("13800000002", StubServer.sms().get(0).get("mobile"));
        // Sixty-one seconds of looper time let the resend countdown run out, so resend can be
        // tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        RegistrationTest.resendWhileStoreDown(second);

        // The code entered is the one from the most recent SMS that StubServer recorded.
        RegistrationTest.set(second, R.id.editTextPhoneCaptcha, StubServer.lastSmsCode());
        RegistrationTest.set(second, R.id.editTextPassword, "bobnew1");
        RegistrationTest.set(second, R.id.editTextPassword2, "bobnew1");
        second.findViewById(R.id.buttonNext).performClick();
        PasswordLoginTest.awaitToast("修改密码成功");
        // A successful reset returns to the login screen.
        assertEquals(LoginActivity.class.getName(),
                TestSupport.nextStarted(second).getComponent().getClassName());

        LoginActivity login = PasswordLoginTest.open();
        PasswordLoginTest.type(login, "bob", "bob123");
        // The old password is now rejected with the wrong-password message.
        PasswordLoginTest.awaitToast(R.string.login_wrong2_wrong);
        PasswordLoginTest.type(login, "bob", "bobnew1");
        assertEquals(SoldatoHomeActivity.class.getName(),
                TestSupport.nextStarted(login).getComponent().getClassName());
    }
}
