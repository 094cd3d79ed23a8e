/*
 * Binds the ticket list view for MovieTicketActivity. inject looks up the required view by id and
 * casts it into the activity's lvMovieTicket field, and reset clears that field back to null.
 */
package com.soldato.movie.ticket;

import android.view.View;

import butterknife.ButterKnife;

import com.soldato.R;
import com.soldato.util.pullToRefresh.PullToRefreshListViewAutoMore;

public class MovieTicketActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MovieTicketActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvMovieTicket, "field 'lvMovieTicket'");
    target.lvMovieTicket = (PullToRefreshListViewAutoMore) view;
  }

  public static void reset(MovieTicketActivity target) {
    target.lvMovieTicket = null;
  }
}
