/*
 * Checks the swipe menu on home list rows: swiping a row left reveals a button whose label and tap
 * result depend on the act's state and on the session. Each case goes through the private swipe
 * helper. The helper scrolls the row into view with HomeList.row, drags across it, waits for the
 * menu to settle and returns the menu's first button. The session is cleared only for the last
 * case, so the earlier cases run as alice.
 */
package com.soldato.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.TestSupport;
import com.soldato.detail.entryform.EntryFormActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.pullToRefresh.swipemenulistview.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeSignUpTest {
    @Test
    public void swipedRowSignsUpForOpenActs() {
        TestSupport.startServer();
        StubServer.reset();
        SoldatoHomeActivity home = HomeList.open();
        ListView list = HomeList.list(home);

        // hot order 3, 6, 10, 2, 8, 7, 1, ...: act 8 is open and alice has not signed up
        TextView button = swipe(list, 5);
        assertEquals("我要去", button.getText().toString());
        button.performClick();
        // The tap opens the entry form, and the form's activityId extra holds the act id.
        Intent form = TestSupport.nextStarted(home);
        assertEquals(EntryFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("8", form.getStringExtra("activityId"));

        // Position 7 is act 1, which alice has already joined, so the tap shows a toast instead of
        // opening the form.
        swipe(list, 7).performClick();
        TestSupport.idleUntil(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));

        // act 6 has ended: its status is shown and the button does nothing
        int toasts = ShadowToast.shownToastCount();
        // The toast count is saved first, so a tap that does nothing can be told apart from a tap
        // that shows a message.
        button = swipe(list, 2);
        assertEquals("已结束", button.getText().toString());
        button.performClick();
        // Two seconds of looper time let any delayed toast or activity start happen before the
        // counts are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(home).getNextStartedActivity());

        // With the session cleared, the same open act 8 now gives the not-logged-in toast.
        DataUtil.clearSession();
        swipe(list, 5).performClick();
        TestSupport.idleUntil(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Swipes the row at the list position left, sees it open and returns its menu button. */
    private static TextView swipe(ListView list, int position) {
        View row = HomeList.row(list, position);
        // The drag runs along the row's vertical centre from 90% to 10% of the list width; for a
        // 480-pixel list that is from x 432 to x 48.
        float y = row.getTop() + row.getHeight() / 2f;
        TestSupport.drag((View) list.getParent(), list.getWidth() * 0.9f, y, list.getWidth() * 0.1f, y);
        // One second of looper time lets the menu finish opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getChildAt takes an index among the visible children, so the list position minus the
        // first visible position is used.
        SwipeMenuLayout layout = (SwipeMenuLayout) list.getChildAt(position - list.getFirstVisiblePosition());
        // A menu translation within half a pixel of zero means the menu is fully shown.
        assertEquals(0f, layout.getMenuView().getTranslationX(), 0.5f);
        // The button looked up is the menu's first item, id 0.
        return layout.getMenuView().findTextViewById(0);
    }
}
