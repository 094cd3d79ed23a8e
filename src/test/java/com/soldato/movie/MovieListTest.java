/*
 * Drives the movie list screen end to end against the stub server under Robolectric. It starts the
 * activity and waits until three film name views are shown, then checks titles, star ratings, the
 * two-column layout and the cover image requests. Next it trims the stub's film list, simulates a
 * pull-down refresh and taps cells to check which movie id each detail intent carries. Last, it
 * recreates the activity and checks the action bar again. The find and collect helpers walk the
 * view tree on every poll and refill one shared list, so the names list that later assertions read
 * holds whatever the most recent wait collected.
 */
package com.soldato.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.movie.list.SoldatoMovieListActivity;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The 1000dp-high screen qualifier gives the list a tall viewport, in which all three film cells
 * must be laid out and shown for the first wait to finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MovieListTest {

    @Test
    public void listShowsFilmsRefreshesOnPullAndOpensDetail() {
        // The stub server is started and its data reset before any activity is built, so the list
        // loads a known set of films.
        TestSupport.startServer();
        StubServer.reset();
        // From here on, every image URL the app requests is recorded, so cover loads can be
        // checked by URL further down.
        List<String> images = TestSupport.recordImageUrls(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start, resume and visible, so the initial
        // load has already been kicked off when the controller returns.
        ActivityController<SoldatoMovieListActivity> controller = Robolectric.buildActivity(SoldatoMovieListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SoldatoMovieListActivity.class)).setup();
        SoldatoMovieListActivity activity = controller.get();
        assertEquals("电影", ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.textViewType)).getText().toString());
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.ptrl_picture_flow);
        List<View> names = new ArrayList<View>();
        // find clears names and refills it on every poll; the wait ends once exactly three visible
        // name views exist, leaving names holding them in view-tree order.
        TestSupport.idleUntil(() -> find(list, R.id.tv_movie_list_name, names).size() == 3);

        // Name and stars (half the ten-point rating) of each film, two to a line.
        double[] ratings = {8.6, 7.2, 9.0};
        String[] titles = {"星海远航", "夏日街角", "山间来信"};
        for (int i = 0; i < 3; i++) {
            View cell = (View) names.get(i).getParent();
            assertEquals(titles[i], ((TextView) names.get(i)).getText().toString());
            // The bar shows half the ten-point score; the 0.5 tolerance accepts a bar rounded to
            // half stars, e.g. 4.5 stars for 8.6 / 2 = 4.3.
            assertEquals(ratings[i] / 2, ((RatingBar) cell.findViewById(R.id.rb_movie_list_rate)).getRating(), 0.5);
        }
        // Left and right column of the first line, the third film alone on the second.
        assertEquals(names.get(0).getParent().getParent().getParent(), names.get(1).getParent().getParent().getParent());
        for (int i = 0; i < 2; i++) {
            ImageView cover = (ImageView) ((View) names.get(i).getParent()).findViewById(R.id.iv_movie_list_cover);
            // Each of the first two covers must receive a drawable; the wait keeps running queued
            // work until the image load delivers one.
            TestSupport.idleUntil(() -> cover.getDrawable() != null);
        }
        // The recorded URLs show that the first two films' covers were requested from the stub
        // host.
        assertTrue(images.contains("http://campus-events.example/upload/movie/1.jpg"));
        assertTrue(images.contains("http://campus-events.example/upload/movie/2.jpg"));

        // Pulling the list down fetches the films again; a film tapped while they load (the app's
        // tasks run in line here) is the one opened.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Films at indices 1 and 2 replace the stub's list, so after the refresh only two remain,
        // and the first one shown is the old second film.
        StubServer.db().put("movies", new ArrayList<Object>(((List<?>) StubServer.db().get("movies")).subList(1, 3)));
        // All motion events share this down time, and their event times advance with y, so the
        // drag reads as one gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The finger goes down near the top and moves in 30-pixel steps from y 40 to 400, which is
        // 13 moves, before lifting.
        for (int y = 40; y <= 400; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        ((View) names.get(0).getParent().getParent()).performClick();
        // The cell click is handled before the looper is idled, so the old cells are still showing
        // and the tapped first film, id 1, is the one started.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra(MovieDetailActivity.MOVIE_ID, 0));
        // Idling then applies the refreshed data, and the wait ends when two name views are shown.
        TestSupport.idleUntil(() -> find(list, R.id.tv_movie_list_name, names).size() == 2);
        assertEquals("夏日街角", ((TextView) names.get(0)).getText().toString());

        ((View) names.get(1).getParent().getParent()).performClick();
        // After the refresh, the second cell is the stub's third film, so id 3 is sent.
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(MovieDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra(MovieDetailActivity.MOVIE_ID, 0));

        // Turned, the screen sets up its action bar again.
        assertEquals("电影", ((TextView) controller.recreate().get().getActionBar().getCustomView().findViewById(R.id.textViewType)).getText().toString());
    }

    private static List<View> find(View view, int id, List<View> found) {
        // found is cleared before the walk so each poll starts fresh; the same list object the
        // caller holds is returned.
        found.clear();
        return collect(view, id, found);
    }

    private static List<View> collect(View view, int id, List<View> found) {
        // Only views whose id matches and that are visible and shown are collected; isShown also
        // requires every ancestor to be visible and attached, so cells in hidden containers are
        // skipped.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE && view.isShown()) {
            found.add(view);
        }
        // The walk is depth-first in child order, which fixes the order of found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }
}
