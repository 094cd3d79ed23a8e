/*
 * Opens SoldatoDetailActivity through its startActivity helper and checks what it shows for act 1:
 * title, place, times, member count and bar, comment count and the sign-up button. The act body is
 * set to HTML with a text paragraph and an image. The test checks that they become a TextView and
 * an ImageView, taps the linked address, and follows the WebPageActivity it starts. The poster
 * then opens ImageActivity with its URL. Act 2 covers an unlimited member count, sign-up not yet
 * open, and the icon used when there is no poster. The second test opens a missing act and waits
 * for the server's message.
 */
package com.soldato.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.photoview.ImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActDetailTest {
    @Test
    public void detailShowsTheActAndOpensLinksAndPoster() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        // The body is replaced before opening, so the detail renders this HTML.
        StubServer.act("1").put("body", "<p>议程见 www.example.org 。</p>"
                + "<p><img src=\"http://campus-events.example/upload/body/1.png\"/></p>");
        final SoldatoDetailActivity detail = open("1");
        assertEquals("人工智能入门讲座", text(detail, R.id.tvDetailTitle));
        assertEquals("图书馆报告厅", text(detail, R.id.tvDetailLocation));
        // Any date passes; only the start and end times, 14:00:00 and 16:00:00, are fixed.
        assertTrue(text(detail, R.id.tvDetailDate).matches("\\d{4}-\\d\\d-\\d\\d 14:00:00   \\d{4}-\\d\\d-\\d\\d 16:00:00"));
        // The label reads joined/limit, here 2 of 100, and the bar's max and progress carry the
        // same two numbers.
        assertEquals("2/100", text(detail, R.id.tvDetailMemberNumber));
        ProgressBar bar = (ProgressBar) detail.findViewById(R.id.pbDetailMemberNum);
        assertEquals(100, bar.getMax());
        assertEquals(2, bar.getProgress());
        assertEquals("2", text(detail, R.id.bvDetailComment));
        // Act 1 is open for sign-up, so the button offers to sign up.
        assertEquals("我要报名", text(detail, R.id.btDetailActStatus));

        LinearLayout body = (LinearLayout) detail.findViewById(R.id.actDetailLayout);
        // The img paragraph becomes the second child, and the text paragraph the first.
        assertTrue(body.getChildAt(1) instanceof ImageView);
        TextView first = (TextView) body.getChildAt(0);
        TestSupport.screenshot(detail, "target/detail.png");
        // The first URL span holds the address as written, without a scheme.
        URLSpan link = ((Spanned) first.getText()).getSpans(0, first.length(), URLSpan.class)[0];
        assertEquals("www.example.org", link.getURL());
        // Tapping one character inside the span puts the touch on the link, not on its edge.
        tap(first, ((Spanned) first.getText()).getSpanStart(link) + 1);
        Intent web = TestSupport.nextStarted(detail);
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        WebView page = (WebView) Robolectric.buildActivity(WebPageActivity.class, web).setup().get()
                .findViewById(R.id.webViewPage);
        assertEquals("http://www.example.org", shadowOf(page).getLastLoadedUrl());

        detail.findViewById(R.id.iv_poster).performClick();
        Intent image = TestSupport.nextStarted(detail);
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://campus-events.example/upload/poster/1.jpg", image.getStringExtra("imageUrl"));

        // No limit: "∞"; sign-up not yet open.
        SoldatoDetailActivity later = open("2");
        // An act with no member limit shows "∞" as the limit.
        assertEquals("0/∞", text(later, R.id.tvDetailMemberNumber));
        assertEquals("报名未开始", text(later, R.id.btDetailActStatus));
        // Without a poster link the icon shown is the one opened.
        later.findViewById(R.id.iv_poster).performClick();
        assertEquals("http://campus-events.example/upload/icon/2.png",
                TestSupport.nextStarted(later).getStringExtra("imageUrl"));
    }

    @Test
    public void removedActShowsTheServerMessage() {
        TestSupport.startServer();
        StubServer.reset();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SoldatoDetailActivity.startActivity(from, "99");
        Robolectric.buildActivity(SoldatoDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // Act 99 does not exist, so the server's "act does not exist" message is shown as a toast.
        TestSupport.idleUntil(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    static SoldatoDetailActivity open(String actId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SoldatoDetailActivity.startActivity(from, actId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        final SoldatoDetailActivity detail = Robolectric.buildActivity(SoldatoDetailActivity.class, intent)
                .setup().get();
        // The wait needs the status button text and a false isLoginChecking. That field is read by
        // name through reflection, so renaming it breaks this helper.
        TestSupport.idleUntil(() -> ((Button) detail.findViewById(R.id.btDetailActStatus)).length() > 0
                && !(Boolean) ReflectionHelpers.getField(detail, "isLoginChecking"));
        return detail;
    }

    static String text(SoldatoDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the character at the given offset with a DOWN event, then an UP event 50 ms later at
     * the same point.
     */
    private static void tap(TextView view, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is where the character starts plus the left padding.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        // y is the middle of the character's line plus the top padding. A line from 0 to 40 with
        // padding 8 gives 28.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
