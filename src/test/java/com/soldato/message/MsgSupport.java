package com.soldato.message;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.object.notice.SoldatoNoticeInfo;

import java.util.List;

/** Steps the message tests share. */
final class MsgSupport {
    private MsgSupport() {
    }

    /** The number a BadgeView shows (0 when hidden). */
    static int badge(Activity activity, int id) {
        TextView badge = (TextView) activity.findViewById(id);
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    /** The stand-in's notice with this id. */
    static StubServer.M notice(String uid, String id) {
        for (StubServer.M n : StubServer.notices(uid)) {
            if (id.equals(n.get("id"))) {
                return n;
            }
        }
        return null;
    }

    /** Adds a notice for uid to the stand-in (a copy of seed notice 4, a system notice to alice). */
    @SuppressWarnings("unchecked")
    static StubServer.M addNotice(String uid, String id, String type, String time, String content) {
        StubServer.M n = (StubServer.M) notice("1", "4").clone();
        n.put("id", id);
        n.put("uid", uid);
        n.put("type", type);
        n.put("time", time);
        n.put("content", content);
        ((List<StubServer.M>) StubServer.db().get("notices")).add(n);
        return n;
    }

    /** Drags the list up (rows scrolled out are reused below) and counts the unread rows showing grey text. */
    static int greyUnreadRows(ListView list, int textId) {
        TestSupport.drag(list, list.getWidth() / 2f, list.getHeight() * 0.8f, list.getWidth() / 2f, list.getHeight() * 0.2f);
        int grey = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof SoldatoNoticeInfo && ((SoldatoNoticeInfo) item).getStatus().equals("1")
                    && ((TextView) list.getChildAt(i).findViewById(textId)).getCurrentTextColor() == Color.GRAY) {
                grey++;
            }
        }
        return grey;
    }
}
