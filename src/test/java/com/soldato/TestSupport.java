package com.soldato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;

import org.apache.http.NameValuePair;
import org.robolectric.Robolectric;
import org.apache.http.message.BasicNameValuePair;

import java.io.FileOutputStream;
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
        // Host quirk: the platform's spinner drawable must first load on the main thread, or a
        // later ProgressDialog fails to inflate it.
        ProgressDialog warmUp = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        warmUp.show();
        warmUp.dismiss();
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

    /** Waits until the activity starts another screen, and returns that intent. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Saves the screen as a PNG and returns its visible texts, one a line. */
    public static String screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Re-initialises the image loader so that it records the URL of every image it fetches. */
    public static List<String> recordImageUrls(android.content.Context context) {
        final List<String> urls = java.util.Collections.synchronizedList(new ArrayList<String>());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                        .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context) {
                            @Override
                            public java.io.InputStream getStream(String uri, Object extra) throws java.io.IOException {
                                urls.add(uri);
                                return super.getStream(uri, extra);
                            }
                        }).build());
        return urls;
    }

    /** Logs in and stores the user's profile, as LoginActivity does after a login. */
    public static void loginWithProfile(String user, String password) {
        String session = login(user, password);
        DataUtil.setUserInfo(com.soldato.util.network.retrofit.RetrofitClient.getSoldatoApi()
                .getProfile(session).toBlocking().first().getUserProfile());
    }

    /** A finger drag on the view (its own coordinates) in ten moves, lifted after a rest (no fling). */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long start = android.os.SystemClock.uptimeMillis(), t = start;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            t += 20;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, t, android.view.MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, t + 1000, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a laid-out list to its last row and drags it there, so it comes to rest at the end. */
    public static void scrollToEnd(android.widget.ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, list.getWidth() / 2f, list.getHeight() * 0.8f, list.getWidth() / 2f, list.getHeight() * 0.2f);
    }

    /**
     * Lets the view animations of the group's children run out, then calls each child's
     * View.onAnimationEnd, which the device calls from drawing and the host never does (the
     * pull-to-refresh spinner starts the refresh from there).
     */
    public static void endViewAnimations(ViewGroup group) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < group.getChildCount(); i++) {
                end.invoke(group.getChildAt(i));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
