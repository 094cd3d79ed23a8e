/*
 * Opens the detail of film 1 and checks the title, score, credits, synopsis toggle and poster
 * loaded from StubServer. It then follows the buy button to ChooseSeatActivity. There the seat map
 * must hold 11 rows of 17 seats and a two-part mini-map. Dragging the map must scroll the axis
 * strips in step and move the mini-map frame. Only a free seat may answer a tap.
 */
package com.soldato.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {

    @Test
    public void detailShowsFilmAndBuyOpensScrollableSeatMap() {
        TestSupport.startServer();
        StubServer.reset();
        // Collects the image URLs the app requests, so the poster's address can be checked once it
        // is drawn.
        List<String> images = TestSupport.recordImageUrls(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
                .putExtra(MovieDetailActivity.MOVIE_ID, 1);
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        View bar = detail.getSupportActionBar().getCustomView();
        // The title is filled only when the film data arrives, so an empty title means loading is
        // not done.
        TestSupport.idleUntil(() -> text(bar, R.id.tvActionBarMovieTitle).length() > 0);
        assertEquals("星海远航", text(bar, R.id.tvActionBarMovieTitle));
        View root = detail.findViewById(android.R.id.content);
        // 4.3 is half the 8.6 shown as text; the 0.25 delta accepts any rating from 4.05 to 4.55.
        assertEquals(4.3, ((RatingBar) root.findViewById(R.id.rbMovieDetailScore)).getRating(), 0.25);
        assertEquals("8.6", text(root, R.id.tvMovieDetailScore));
        assertEquals("陈远", text(root, R.id.tvDirector));
        assertEquals("林舟 / 周宁", text(root, R.id.tvStarRole));
        assertEquals("中国", text(root, R.id.tvCountry));
        assertEquals("科幻", text(root, R.id.tvMovieGenre));
        TextView synopsis = (TextView) root.findViewById(R.id.tvMovieExtract);
        assertEquals("一支小小的舰队穿越星海，寻找新的家园。", synopsis.getText().toString());
        // Each tap toggles the synopsis: the first limits it to 4 lines, the second lifts the
        // limit to Integer.MAX_VALUE.
        synopsis.performClick();
        assertEquals(4, synopsis.getMaxLines());
        synopsis.performClick();
        assertEquals(Integer.MAX_VALUE, synopsis.getMaxLines());
        ImageView poster = (ImageView) root.findViewById(R.id.ivMovieDetailPoster);
        TestSupport.idleUntil(() -> poster.getDrawable() != null);
        assertTrue(images.contains("http://campus-events.example/upload/movie/1.jpg"));

        root.findViewById(R.id.btnToChooseSeat).performClick();
        Intent next = TestSupport.nextStarted(detail);
        assertEquals(ChooseSeatActivity.class.getName(), next.getComponent().getClassName());
        ChooseSeatActivity seats = Robolectric.buildActivity(ChooseSeatActivity.class, next).setup()
                .windowFocusChanged(true).get();
        assertEquals("选座位", text(seats.getSupportActionBar().getCustomView(), R.id.tvActionBarMovieTitle));
        ViewGroup map = (ViewGroup) seats.findViewById(R.id.tlMovieSeatMap);
        assertEquals(11, map.getChildCount());
        assertEquals(17, ((ViewGroup) map.getChildAt(0)).getChildCount());
        ViewGroup miniMap = (ViewGroup) seats.findViewById(R.id.llMovieSeatSmall);
        // Child 1 is the frame whose position the drag below must move off the origin.
        assertEquals(2, miniMap.getChildCount());
        // Lets posted layout work finish so the scroll view has a size before it is dragged.
        shadowOf(Looper.getMainLooper()).idle();

        // Dragging the map scrolls the row and column strips and moves the mini-map's frame along.
        HVScrollView scroll = (HVScrollView) seats.findViewById(R.id.hvsMovieSeat);
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 180, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 40 px left and 30 px up take the finger from (250, 180) to (50, 30),
            // 200 by 150 px in all; the content follows, so both scroll offsets grow.
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, 250 - 40 * i, 180 - 30 * i, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 50, 30, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scroll.getScrollX() > 0 && scroll.getScrollY() > 0);
        // The axis strips must end at exactly the map's offsets, not merely have moved.
        assertEquals(scroll.getScrollX(), seats.findViewById(R.id.hsXAxis).getScrollX());
        assertEquals(scroll.getScrollY(), seats.findViewById(R.id.svYAxis).getScrollY());
        assertTrue(miniMap.getChildAt(1).getX() > 0 && miniMap.getChildAt(1).getY() > 0);

        // A free seat (third row, first column) answers a tap; a taken one (first row, second) does not.
        ((TableRow) map.getChildAt(2)).getChildAt(0).performClick();
        // The toast numbers from 1, so row index 2 and column index 0 read as row 3 col 1.
        assertEquals("You select row 3 col 1", ShadowToast.getTextOfLatestToast());
        // performClick returns false when no click listener runs, so a taken seat has none.
        assertFalse(((TableRow) map.getChildAt(0)).getChildAt(1).performClick());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
