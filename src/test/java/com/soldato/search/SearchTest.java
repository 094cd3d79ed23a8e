/*
 * Drives the activity search screen against the stub server. The first test opens it from the home
 * menu and checks the empty-keyword hint, highlighted hits, paging by scrolling to the end and the
 * no-result message. It also checks that a tapped hit opens only while its act still exists. The
 * other two tests open the screen directly through open: one taps a row of the old results while a
 * new search is loading, the other searches a keyword containing a plus sign. The screen and list
 * are kept in fields shared by both helpers.
 */
package com.soldato.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Both fields are set, by the first test or by open, before search is called.
     */
    private SoldatoSearchActivity search;
    private ListView list;

    @Test
    public void keywordListsPagedHitsAndOpensOne() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.login("alice", "alice123");
        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class).setup().get();
        // The search menu item starts the search screen, and that intent is reused to build it.
        shadowOf(home).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SoldatoSearchActivity.class.getName(), intent.getComponent().getClassName());
        search = Robolectric.buildActivity(SoldatoSearchActivity.class, intent).setup().get();
        list = (ListView) search.findViewById(R.id.listViewSearch);
        TextView count = (TextView) search.findViewById(R.id.tvResultCount);

        // The -1 skips the wait, since an empty keyword only shows the hint toast.
        search("", -1);
        assertEquals(search.getString(R.string.hint_search), ShadowToast.getTextOfLatestToast());

        // in two names, marked red
        search("讲座", 2);
        assertEquals("共找到2个活动", count.getText().toString());
        // The title text is a Spanned, so the colour spans can be read from it.
        Spanned title = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.textTitle)).getText();
        assertEquals("人工智能入门讲座", title.toString());
        // The first foreground span has colour 0xffdd0055 and covers exactly the keyword.
        ForegroundColorSpan red = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xffdd0055, red.getForegroundColor());
        assertEquals("讲座", title.subSequence(title.getSpanStart(red), title.getSpanEnd(red)).toString());

        // in every description: 11 hits on two pages
        search("。", 10);
        // The count shows all 11 hits while the list holds only the first page of 10.
        assertEquals("共找到11个活动", count.getText().toString());
        // Scrolling to the end loads the second page, bringing the list to 11.
        TestSupport.scrollToEnd(list);
        TestSupport.idleUntil(() -> list.getCount() == 11);
        int toasts = ShadowToast.shownToastCount();
        // With nothing left, the next scroll shows the finished toast once, and a further scroll
        // adds no toast, so the count rises by one in total.
        TestSupport.scrollToEnd(list);
        assertEquals(search.getString(R.string.search_load_finished), ShadowToast.getTextOfLatestToast());
        TestSupport.scrollToEnd(list);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // The -1 is needed because the list ends up hidden, so the wait is on the no-result text
        // instead.
        search("不存在的词", -1);
        TextView none = (TextView) search.findViewById(R.id.tvSearchResult);
        TestSupport.idleUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("没有找到与“不存在的词”相关的活动", none.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        // a tapped hit opens only if the act still exists
        search("讲座", 2);
        // Act 1's status in the stub becomes 2, and tapping the first row must then start nothing.
        StubServer.act("1").put("status", 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The sleep and idle give the existence check's reply time to arrive and be handled before
        // asserting that nothing started.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(search).getNextStartedActivity());
        // The second row is act 10, which still exists and opens with its id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = TestSupport.nextStarted(search);
        assertEquals(SoldatoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10", detail.getStringExtra(SoldatoDetailActivity.EXTRA_ID));
    }

    @Test
    public void oldRowTappedWhileANewSearchLoadsOpensIt() {
        open();
        search("讲座", 2);
        search("马拉松", -1);
        // search with -1 returns without idling, so the list still shows the first search's rows,
        // and the tapped row opens act 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("1", TestSupport.nextStarted(search).getStringExtra(SoldatoDetailActivity.EXTRA_ID));
    }

    @Test
    public void keywordWithAPlusFindsItsAct() {
        open();
        StubServer.act("3").put("name", "AI+教育论坛");
        // The keyword with a plus sign must still find the renamed act 3.
        search("AI+教育", 1);
        assertEquals("AI+教育论坛", ((TextView) list.getChildAt(0).findViewById(R.id.textTitle)).getText().toString());
    }

    private void open() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.login("alice", "alice123");
        // The screen is built without an intent, after the stub is reset and a user logged in.
        search = Robolectric.buildActivity(SoldatoSearchActivity.class).setup().get();
        list = (ListView) search.findViewById(R.id.listViewSearch);
    }

    /** Types the keyword, taps search and, for rows >= 0, waits until the list shows that many. */
    private void search(String keyword, int rows) {
        ((EditText) search.findViewById(R.id.etSearchAct)).setText(keyword);
        search.findViewById(R.id.btnSearchAct).performClick();
        if (rows >= 0) {
            // Requiring a child count above zero makes sure rows are laid out, so getChildAt(0) is
            // usable straight after.
            TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getCount() == rows
                    && list.getChildCount() > 0);
        }
    }
}
