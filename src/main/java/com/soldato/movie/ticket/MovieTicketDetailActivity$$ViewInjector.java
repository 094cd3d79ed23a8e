/*
 * Binds the six TextViews of MovieTicketDetailActivity. inject looks up each required view by id
 * and casts it into the matching field, and reset sets all six fields back to null.
 */
package com.soldato.movie.ticket;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.soldato.R;

public class MovieTicketDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MovieTicketDetailActivity target, Object source) {
    View view;
    // Field names and ids do not always match. tvName is bound to R.id.tvMovieTicketName,
    // tvToDetail to R.id.tvToMovieDetail and tvQrcode to R.id.tvShowTicketQrcode. The quoted
    // string names the field in the error findRequiredView raises when the id is absent.
    view = finder.findRequiredView(source, R.id.tvMovieTicketName, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvMovieTicketPlace, "field 'tvPlace'");
    target.tvPlace = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvMovieTicketPrice, "field 'tvPrice'");
    target.tvPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvMovieTicketDate, "field 'tvDate'");
    target.tvDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvToMovieDetail, "field 'tvToDetail'");
    target.tvToDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvShowTicketQrcode, "field 'tvQrcode'");
    target.tvQrcode = (TextView) view;
  }

  public static void reset(MovieTicketDetailActivity target) {
    target.tvName = null;
    target.tvPlace = null;
    target.tvPrice = null;
    target.tvDate = null;
    target.tvToDetail = null;
    target.tvQrcode = null;
  }
}
