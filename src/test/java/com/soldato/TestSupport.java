package com.soldato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the tests: the backend stand-in, waiting for background work, logging in. */
public final class TestSupport {
    public static final String HOST = "http://campus-events.example/index.php";

    private TestSupport() {
    }

    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds, while background threads talk to the stand-in. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached");
                }
                Thread.sleep(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in the way LoginActivity does and returns the session's Cookie value (or null). */
    public static String login(String user, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_name", user));
        params.add(new BasicNameValuePair("password", password));
        SoldatoHttpClient client = new SoldatoHttpClient(HOST + "/api/user/login", params);
        SoldatoHttpResponse response = client.post(false, SoldatoHttpResponse.class);
        if (response == null || response.getError() != 0 || client.getCookies().isEmpty()) {
            return null;
        }
        String session = "ci_session_id=" + client.getCookies().get(0).getValue();
        DataUtil.setSession(session);
        return session;
    }
}
