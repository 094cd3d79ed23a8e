/*
 * Binds the ivQrcode ImageView of a MovieTicketQrcode for ButterKnife. inject looks the view up by
 * id and fails if it is absent, and reset clears the reference.
 */
package com.soldato.movie.ticket;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.soldato.R;

public class MovieTicketQrcode$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.soldato.movie.ticket.MovieTicketQrcode target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivQrcode, "field 'ivQrcode'");
    target.ivQrcode = (ImageView) view;
  }

  public static void reset(com.soldato.movie.ticket.MovieTicketQrcode target) {
    target.ivQrcode = null;
  }
}
