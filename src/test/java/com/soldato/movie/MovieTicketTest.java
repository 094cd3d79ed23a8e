/*
 * Exercises the ticket list through cache, refresh and paging. The first load fills both the list
 * and the local ticket database. With the stub copy changed, 11 tickets added and the network
 * cleared, a new screen shows the two cached tickets at the old price. Restoring the network and
 * pulling down loads a first page of 10 and rewrites the cache. A footer tap then loads the other
 * 3, a second tap reports no more, and a row tap opens its detail. AsyncTasks run inline
 * throughout, so the footer click's work happens inside a manual measure and layout pass.
 */
package com.soldato.movie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.movie.ticket.MovieTicketActivity;
import com.soldato.movie.ticket.MovieTicketDetailActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;
import com.soldato.util.databases.MovieTicketDBManager;
import com.soldato.util.object.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MovieTicketTest {

    @Test
    public void ticketsShowCacheThenServerPagesAndOpenDetail() {
        TestSupport.startServer();
        StubServer.reset();
        // The app's tasks run in line, so that a frame can be set around a task's work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.login("alice", "alice123");
        // The profile's uid is set to 1 by hand, and the cached tickets are read back by that uid
        // below.
        UserInfo alice = new UserInfo();
        alice.setUid("1");
        DataUtil.setUserInfo(alice);
        ListView first = open(app);
        // Two rows means the adapter count minus its two extra items.
        TestSupport.idleUntil(() -> rows(first) == 2);
        // The first load also stored both tickets under uid 1 in the local database.
        assertEquals(2, new MovieTicketDBManager(app).getTicketList("1").size());

        // The server's copy changes and alice gets 11 more tickets; offline, the cached tickets show.
        List<StubServer.M> tickets = (List<StubServer.M>) (List<?>) StubServer.db().get("tickets");
        // The first stub ticket's price changes to 18.00, so a row showing it proves a fresh
        // fetch.
        tickets.get(0).put("price", "18.00");
        // Eleven copies of the first ticket, with ids 201 to 211, bring the server total to 13,
        // more than one page.
        for (int i = 201; i <= 211; i++) {
            StubServer.M t = (StubServer.M) tickets.get(0).clone();
            t.put("id", "" + i);
            tickets.add(t);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored before the pull.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the new screen shows the cached tickets.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = open(app);
        // Draining the main looper runs whatever the screen posted, and the list still has only
        // the two cached rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(list));
        // Child 1 is the first ticket's row, which still shows the cached 15 rather than 18.00.
        assertEquals(15, Double.parseDouble(text(list.getChildAt(1), R.id.tvMovieTicketPrice)), 0);

        // Online again, a pull shows the first page of the server's tickets and updates the cache.
        shadowOf(cm).setActiveNetworkInfo(network);
        // This is the same downward drag as a pull-to-refresh gesture: down at y 10, 13 moves up
        // to 400, then up.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // Ten rows is the first page of the 13 tickets.
        TestSupport.idleUntil(() -> rows(list) == 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 holds the first ticket, because position 0 is an extra item; subtracting the
        // first visible position turns it into a child index, e.g. 1 - 0 = 1.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        Map<?, ?> show = (Map<?, ?>) tickets.get(0).get("show");
        assertEquals("星海远航", text(row, R.id.tvMovieTicketName));
        assertEquals("18.00", text(row, R.id.tvMovieTicketPrice));
        assertEquals("一号厅", text(row, R.id.tvMovieTicketPlace));
        // The date text is the show's date followed by a fixed time span.
        assertEquals(show.get("date") + " 19:00-21:10", text(row, R.id.tvMovieTicketDate));
        assertEquals("7排5座", text(row, R.id.tvTicketSeat));
        // The refresh wrote the new price back into cached ticket 101.
        assertEquals(18, Double.parseDouble(new MovieTicketDBManager(app).getTicketById("101").getPrice()), 0);

        // Load more brings the rest, also when its work falls between a frame's measure and layout;
        // the next one finds nothing more.
        list.requestLayout();
        // Measuring at the list's own size and clicking the footer before layout places the inline
        // load between the measure and the layout of one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        footer(list).performClick();
        // Layout then completes the pass with the new rows already in the adapter.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Thirteen rows and the footer back on its load-more label mean the remaining 3 arrived.
        TestSupport.idleUntil(() -> rows(list) == 13 && footer(list).getText().toString().equals("点击加载更多"));
        footer(list).performClick();
        // Another click finds nothing past 13, and the footer switches to its no-more label.
        TestSupport.idleUntil(() -> footer(list).getText().toString().equals("没有更多了"));
        assertEquals(13, rows(list));

        // The row view kept from before, clicked at position 1, opens ticket 101.
        list.performItemClick(row, 1, 0);
        // The list's context is the ticket activity, so the started intent is read from it.
        Intent next = TestSupport.nextStarted((MovieTicketActivity) list.getContext());
        assertEquals(MovieTicketDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra(MovieTicketDetailActivity.TICKET_ID));
    }

    private static ListView open(Context app) {
        return (ListView) Robolectric.buildActivity(MovieTicketActivity.class,
                new Intent(app, MovieTicketActivity.class)).setup().get().findViewById(R.id.lvMovieTicket);
    }

    private static int rows(ListView list) {
        // The adapter holds two items beyond the tickets, e.g. a count of 12 means 10 tickets.
        return list.getCount() - 2;
    }

    private static TextView footer(ListView list) {
        // The footer label is read from the view the adapter returns for its last position, built
        // with no view to reuse.
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
