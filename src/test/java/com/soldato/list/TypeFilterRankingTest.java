/*
 * Checks the home screen's type filter grid and its ranking menu. The action_type menu item shows
 * the type grid. Tapping a cell reloads the list with only that type, hides the banner pager and
 * then closes the grid. The last cell brings back all acts. Next, each of four ranking choices is
 * picked from the ranking popup. The list must then start with a known act, and tvChooseRanking
 * must show the choice's title.
 */
package com.soldato.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.object.act.SoldatoActTypeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TypeFilterRankingTest {
    @Test
    public void typeGridFiltersAndRankingMenuReorders() {
        TestSupport.startServer();
        StubServer.reset();
        SoldatoHomeActivity home = HomeList.open();
        GridView grid = (GridView) home.findViewById(R.id.gridViewType);
        // clickMenuItem calls the activity's options item handler directly; the idle lets the
        // grid's visibility change take effect.
        shadowOf(home).clickMenuItem(R.id.action_type);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutSelectType).getVisibility());
        String names = "";
        for (int i = 0; i < grid.getCount(); i++) {
            names += ((SoldatoActTypeInfo) grid.getItemAtPosition(i)).getName() + " ";
        }
        // Each name is followed by a space, so the expected string ends in one; the all-acts entry
        // comes last, at index 5.
        assertEquals("讲座 文艺 体育 公益 社团 全部活动 ", names);

        // Index 2 is the third type, whose seeded acts carry type id 3; exactly two such acts are
        // expected.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        TestSupport.idleUntil(() -> HomeList.acts(home).size() == 2
                && HomeList.acts(home).get(0).getTypeId().equals("3") && HomeList.acts(home).get(1).getTypeId().equals("3"));
        assertEquals("体育", HomeList.text(home.getWindow().getDecorView(), R.id.tvActType));
        assertEquals(View.GONE, home.findViewById(R.id.viewPagerHot).getVisibility());
        // The grid hides after a delay, so one second of looper time passes before its visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, home.findViewById(R.id.layoutSelectType).getVisibility());

        shadowOf(home).clickMenuItem(R.id.action_type);
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        // Waits for ten acts with act 3 first, which is the unfiltered hot order the screen opened
        // with.
        TestSupport.idleUntil(HomeList.shows(home, "3", 10));
        assertEquals("全部活动", HomeList.text(home.getWindow().getDecorView(), R.id.tvActType));
        // The banner pager shows again once the filter is cleared.
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewPagerHot).getVisibility());

        // the stand-in sorts by the order sent: sign-ups (act 1 has two members), start (act 6 began a
        // month ago), creation (newest id 11), hot (act 3)
        int[] ranks = {R.id.rank_sign, R.id.rank_start, R.id.rank_create, R.id.rank_hot};
        // firsts pairs with ranks by index, giving the act expected first under each order.
        String[] firsts = {"1", "6", "11", "3"};
        for (int r = 0; r < ranks.length; r++) {
            home.findViewById(R.id.btnChooseRanking).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            MenuItem item = popup.getMenu().findItem(ranks[r]);
            // The chosen item is handed to the popup's registered listener, the path a tap on that
            // item takes.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            TestSupport.idleUntil(HomeList.shows(home, firsts[r], 10));
            // The ranking label shows the title of the chosen menu item.
            assertEquals(item.getTitle().toString(), HomeList.text(home.getWindow().getDecorView(), R.id.tvChooseRanking));
        }
    }
}
