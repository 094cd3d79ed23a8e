package com.soldato.center;


import android.app.AlertDialog;
import android.content.*;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.*;

import com.soldato.*;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.alarm_collection.SoldatoCollectionProvider;
import com.soldato.util.object.act.SoldatoActCenterInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.*;

/** Steps of the user-centre tests: Home on its centre tab, its list and header. */
final class Centre {
    static final List<String> ALICE_ATTENDS = Arrays.asList("人工智能入门讲座", "秋季校园马拉松", "编程马拉松");
    final SoldatoHomeActivity home;
    final ListView list;

    private Centre(SoldatoHomeActivity home) {
        this.home = home;
        this.list = (ListView) home.findViewById(R.id.listViewActs);
    }

    /** Fresh stand-in, then a seed user's login (password = name + "123") unless user is null. */
    static void start(String user) {
        TestSupport.startServer();
        StubServer.reset();
        if (user != null) {
            TestSupport.login(user, user + "123");
        }
    }

    /** Starts Home and selects the centre tab. */
    static Centre open() {
        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class, new Intent()).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        return new Centre(home);
    }

    /** Acts listed below the two header rows. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 2; i < list.getCount(); i++) {
            names.add(((SoldatoActCenterInfo) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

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
        act.setStartTime("2030-01-01 10:00:00");
        act.setEndTime("2030-01-01 12:00:00");
        new SoldatoCollectionProvider(context).insert(act);
    }

    /** The end of a pull: the layout hands the refresh to its listener. */
    void pull() throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(home.findViewById(R.id.swipe_container))).onRefresh();
    }
}
