/*
 * Runs the app's start flow under Robolectric. With no stored session, the welcome screen starts
 * Login. The test fills in a seed user's credentials, clicks login and waits for Home, builds Home
 * from that intent and checks it has four tabs, saving screenshots on the way. The second test
 * stores a session locally but removes the StubServer session table, so the welcome screen's check
 * fails and Login opens again.
 */
package com.soldato;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.soldato.login.LoginActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start as its host does it; the README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startReachesLoginThenHome() throws Exception {
        TestSupport.startServer();
        // Returns StubServer to its seed data, so each test starts from the same users and acts.
        StubServer.reset();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen decides in background work, so nextStarted runs the main looper until
        // an activity start appears.
        Intent next = TestSupport.nextStarted(welcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Login is built from the intent the welcome screen produced, so any extras it set are
        // passed along.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("Start screen (saved as target/start.png):\n"
                + TestSupport.screenshot(login, "target/start.png"));
        ((EditText) login.findViewById(R.id.editTextUserAccount)).setText("alice");
        ((EditText) login.findViewById(R.id.editTextUserPassword)).setText("alice123");
        login.findViewById(R.id.buttonLogin).performClick();
        next = TestSupport.nextStarted(login);
        assertEquals(SoldatoHomeActivity.class.getName(), next.getComponent().getClassName());

        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class, next).setup().get();
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
        System.out.println("After login (saved as target/home.png):\n"
                + TestSupport.screenshot(home, "target/home.png"));
    }

    @Test
    public void failedSessionCheckOpensLogin() {
        TestSupport.startServer();
        StubServer.reset();
        // The stored session stays on the device, but without a session table on StubServer its
        // check cannot succeed.
        DataUtil.setSession("ci_session_id=kept");
        StubServer.db().remove("sessions");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                TestSupport.nextStarted(welcome).getComponent().getClassName());
    }
}
