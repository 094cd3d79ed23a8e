/*
 * Binds ChatActivity's message box, send button and chat list to their views by id through the
 * ButterKnife finder, and sets those three fields back to null on reset.
 */
package com.soldato.message.SixinMessage;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.soldato.R;

public class ChatActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ChatActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.etMessage, "field 'etMessage'");
        // Each cast assumes the view at that id has the field's widget type; any other class fails
        // here with a ClassCastException.
        target.etMessage = (EditText) view;
        view = finder.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
        target.btnSend = (Button) view;
        view = finder.findRequiredView(source, R.id.lvChat, "field 'lvChat'");
        target.lvChat = (ListView) view;
    }

    public static void reset(ChatActivity target) {
        target.etMessage = null;
        target.btnSend = null;
        target.lvChat = null;
    }
}
