/*
 * Checks that the detail screen's star button adds an act to the local collect table and removes
 * it again. It also checks that the collected act shows up in the home screen's collection list.
 * The same star view is clicked twice, and after each click the toast and act 2's table row are
 * checked directly through the app's database helper. The home screen is built between the two
 * clicks, so it reads the table while the row is still there.
 */
package com.soldato.detail;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.alarm_collection.SoldatoDBOpenHelper;
import com.soldato.util.object.act.SoldatoActCenterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {
    @Test
    public void starCollectsAndUncollectsTheAct() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("alice", "alice123");
        SoldatoDetailActivity detail = ActDetailTest.open("2");
        View star = detail.findViewById(R.id.btDetailFavorite);
        star.performClick();
        assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("新年合唱音乐会", collected(detail, "2"));

        final SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // The collect button appears on the tab page only after the page loads, so the test waits
        // for it to exist before clicking.
        TestSupport.idleUntil(() -> home.findViewById(R.id.imageButtonCollect) != null);
        home.findViewById(R.id.imageButtonCollect).performClick();
        final ListView acts = (ListView) home.findViewById(R.id.listViewActs);
        // The collection is taken as loaded only when the list has three entries and the third is
        // an act info object; act 2 is expected at index 2.
        TestSupport.idleUntil(() -> acts.getAdapter() != null && acts.getAdapter().getCount() == 3
                && acts.getAdapter().getItem(2) instanceof SoldatoActCenterInfo);
        assertEquals("新年合唱音乐会", ((SoldatoActCenterInfo) acts.getAdapter().getItem(2)).getName());

        star.performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(null, collected(detail, "2"));
    }

    /**
     * Reads the stored name for the id from the collect table and returns null when no row
     * matches. The cursor and the helper are closed on every call, so repeated checks do not leave
     * the database open.
     */
    private static String collected(SoldatoDetailActivity context, String id) {
        SoldatoDBOpenHelper db = new SoldatoDBOpenHelper(context);
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT name FROM collect WHERE id=?", new String[]{id});
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return name;
    }
}
