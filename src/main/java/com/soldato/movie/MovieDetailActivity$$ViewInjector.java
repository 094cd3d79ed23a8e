/*
 * Binds the movie detail screen's views into MovieDetailActivity's fields and clears them again:
 * inject looks up each required view by its resource id in the given source through the
 * ButterKnife finder and casts it to the field's declared type, while reset sets the same eleven
 * fields back to null.
 */
package com.soldato.movie;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.soldato.R;

public class MovieDetailActivity$$ViewInjector {
  /**
   * Each lookup carries a description naming the field it fills, so a failed lookup can be tied to
   * that field; every cast must match the class of the view that the layout declares under that
   * id.
   */
  public static void inject(ButterKnife.Finder finder, final com.soldato.movie.MovieDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rbMovieDetailScore, "field 'ratingBar'");
    target.ratingBar = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.tvScorePeople, "field 'tvRatePeople'");
    target.tvRatePeople = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvMovieDetailScore, "field 'tvRating'");
    target.tvRating = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvDateAndLength, "field 'tvDateAndLength'");
    target.tvDateAndLength = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvCountry, "field 'tvCountry'");
    target.tvCountry = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvMovieGenre, "field 'tvMovieGenre'");
    target.tvMovieGenre = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvStarRole, "field 'tvCast'");
    target.tvCast = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvDirector, "field 'tvDirector'");
    target.tvDirector = (TextView) view;
    // The ticket button id is bound to a TextView field, so the view under btnToChooseSeat only
    // needs to be a TextView or a subclass of it.
    view = finder.findRequiredView(source, R.id.btnToChooseSeat, "field 'btnIWantTicket'");
    target.btnIWantTicket = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvMovieExtract, "field 'tvMovieExtract'");
    target.tvMovieExtract = (TextView) view;
    view = finder.findRequiredView(source, R.id.ivMovieDetailPoster, "field 'ivPoster'");
    target.ivPoster = (ImageView) view;
  }

  /**
   * Drops the target's references to all eleven views; after this the fields must be injected
   * again before any of them is used.
   */
  public static void reset(com.soldato.movie.MovieDetailActivity target) {
    target.ratingBar = null;
    target.tvRatePeople = null;
    target.tvRating = null;
    target.tvDateAndLength = null;
    target.tvCountry = null;
    target.tvMovieGenre = null;
    target.tvCast = null;
    target.tvDirector = null;
    target.btnIWantTicket = null;
    target.tvMovieExtract = null;
    target.ivPoster = null;
  }
}
