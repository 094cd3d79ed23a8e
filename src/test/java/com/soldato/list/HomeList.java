package com.soldato.list;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.object.act.SoldatoActDetailInfo;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The home screen with its first page loaded, and the acts its list shows. */
final class HomeList {
    private HomeList() {
    }

    /** Home as alice sees it after logging in (the centre page next to the list needs a user). */
    static SoldatoHomeActivity open() {
        TestSupport.login("alice", "alice123");
        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class).setup().get();
        TestSupport.idleUntil(() -> acts(home).size() == 10);
        return home;
    }

    static ListView list(SoldatoHomeActivity home) {
        return (ListView) home.findViewById(R.id.listViewActHotAll);
    }

    static List<SoldatoActDetailInfo> acts(SoldatoHomeActivity home) {
        List<SoldatoActDetailInfo> acts = new ArrayList<>();
        ListView list = list(home);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof SoldatoActDetailInfo) {
                acts.add((SoldatoActDetailInfo) list.getItemAtPosition(i));
            }
        }
        return acts;
    }

    static Callable<Boolean> shows(SoldatoHomeActivity home, String firstActId, int count) {
        return () -> acts(home).size() == count && acts(home).get(0).getActId().equals(firstActId);
    }

    /** The row at the list position (0 = the banner header), scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
