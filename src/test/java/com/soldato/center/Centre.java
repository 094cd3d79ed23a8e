package com.soldato.center;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.alarm_collection.SoldatoCollectionProvider;
import com.soldato.util.object.act.SoldatoActCenterInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the user-centre tests: Home on tab 1, the centre's list and header. */
final class Centre {
    final SoldatoHomeActivity home;
    final ListView list;

    private Centre(SoldatoHomeActivity home) {
        this.home = home;
        this.list = (ListView) home.findViewById(R.id.listViewActs);
    }

    /** Starts Home and selects the centre tab, as the user does. */
    static Centre open() {
        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class, new Intent()).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        return new Centre(home);
    }

    /** Names of the acts the list shows (below its two header rows). */
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 2; i < list.getCount(); i++) {
            names.add(((SoldatoActCenterInfo) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /** Taps a row and returns the dialog it opens. */
    AlertDialog menu(int position) {
        list.performItemClick(null, position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Puts an act into the local collection, as the detail screen's star does. */
    static void collect(Context context, String id, String name) {
        SoldatoActCenterInfo act = new SoldatoActCenterInfo();
        act.setActId(id);
        act.setName(name);
        act.setSmallImg("");
        act.setViewCount("0");
        act.setStartTime("2030-01-01 10:00:00");
        act.setEndTime("2030-01-01 12:00:00");
        new SoldatoCollectionProvider(context).insert(act);
    }

    /** The pull gesture's end: the layout hands the refresh to its listener. */
    void pull() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }
}
