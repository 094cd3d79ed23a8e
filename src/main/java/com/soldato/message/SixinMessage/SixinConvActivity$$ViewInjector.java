/*
 * Binds the four views of the conversation list layout to the activity's fields, and clears them
 * again. inject looks up each id through the finder, which throws if a required view is missing
 * and uses the field name in the message, then casts the view to the field's type; reset nulls the
 * same four fields.
 */
package com.soldato.message.SixinMessage;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.soldato.R;

public class SixinConvActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SixinConvActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvConv, "field 'lvConv'");
    target.lvConv = (ListView) view;
    view = finder.findRequiredView(source, R.id.etChatWith, "field 'etChatWith'");
    target.etChatWith = (EditText) view;
    view = finder.findRequiredView(source, R.id.tvMyClientId, "field 'tvMyClientId'");
    target.tvMyClientId = (TextView) view;
    view = finder.findRequiredView(source, R.id.btnChat, "field 'btnChat'");
    target.btnChat = (Button) view;
  }

  public static void reset(SixinConvActivity target) {
    target.lvConv = null;
    target.etChatWith = null;
    target.tvMyClientId = null;
    target.btnChat = null;
  }
}
