/*
 * Walks the web sign-in path: the login screen opens JaccountLoginActivity, whose WebView loads
 * the server's jaccount endpoint. The WebView does no real networking here. So the test fetches
 * that URL itself, copies its cookie into CookieManager and passes the redirect to the activity's
 * WebViewClient by hand. The first redirect meets a server whose users store is removed, and it
 * must only produce an error toast. The second, with the store back, leads to a confirm dialog;
 * the dialog's positive button opens home and schedules the message alarm.
 */
package com.soldato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JaccountLoginTest {
    @Test
    public void jaccountSignIn() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        LoginActivity start = PasswordLoginTest.open();
        start.findViewById(R.id.buttonJaccount).performClick();
        JaccountLoginActivity screen = Robolectric.buildActivity(JaccountLoginActivity.class,
                TestSupport.nextStarted(start)).setup().get();
        WebView webView = (WebView) screen.findViewById(R.id.webViewJaccount);
        String authUrl = shadowOf(webView).getLastLoadedUrl();
        assertEquals(TestSupport.HOST + "/api/user/jaccount", authUrl);

        // What the WebView does with the sign-in page: store its cookie, follow the redirect.
        HttpURLConnection c = (HttpURLConnection) new URL(authUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        // The Set-Cookie value is stored in CookieManager against the auth URL, as the WebView
        // would store it.
        CookieManager.getInstance().setCookie(authUrl, c.getHeaderField("Set-Cookie"));
        c.disconnect();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageFinished is reported for the auth page before the redirect target starts, in the
        // order a real load gives.
        client.onPageFinished(webView, authUrl);
        // The profile request fails first (the stand-in's store is down): an error toast, no crash.
        Object users = StubServer.db().remove("users");
        client.onPageStarted(webView, location, null);
        PasswordLoginTest.awaitToast("error code 500");
        StubServer.db().put("users", users);
        // The same redirect is replayed with the store restored, so the profile request can now
        // succeed.
        client.onPageStarted(webView, location, null);

        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ProgressDialog is a subclass of AlertDialog, so the loading dialog is excluded
                // and the wait ends only at the confirm dialog.
                return ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the login_with_current_account string formatted with the user name.
        assertEquals(screen.getString(R.string.login_with_current_account, "alice"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("alice", DataUtil.getUserInfo().getUserName());
        // The saved session is the ci_session_id cookie.
        assertTrue(DataUtil.getSession().startsWith("ci_session_id="));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = TestSupport.nextStarted(screen);
        assertEquals(SoldatoHomeActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen finishes after starting home.
        assertTrue(screen.isFinishing());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent wraps an intent with the SOLDATO_MESSAGE_SERVICE action, which
        // shows the message service was scheduled.
        assertEquals("SOLDATO_MESSAGE_SERVICE",
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }
}
