/*
 * Binds the item_movie_card_compact layout, which carries the same poster, progress bar, quality,
 * rating and title views as item_movie_card but no year text. inflate builds the layout and passes
 * its root to bind. bind takes the root itself as cardPoster, then resolves the five children by
 * id in order and returns the binding only when all are found. Otherwise it throws a
 * NullPointerException naming the first missing id, so a layout edit that drops or renames one of
 * these ids fails at bind time rather than when a field is later used.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ItemMovieCardCompactBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardPoster;

  @NonNull
  public final ImageView ivPoster;

  @NonNull
  public final ProgressBar pbWatchProgress;

  @NonNull
  public final TextView tvQualityBadge;

  @NonNull
  public final TextView tvRatingBadge;

  @NonNull
  public final TextView tvTitle;

  private ItemMovieCardCompactBinding(@NonNull CardView rootView, @NonNull CardView cardPoster,
      @NonNull ImageView ivPoster, @NonNull ProgressBar pbWatchProgress,
      @NonNull TextView tvQualityBadge, @NonNull TextView tvRatingBadge,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cardPoster = cardPoster;
    this.ivPoster = ivPoster;
    this.pbWatchProgress = pbWatchProgress;
    this.tvQualityBadge = tvQualityBadge;
    this.tvRatingBadge = tvRatingBadge;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieCardCompactBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent is given and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieCardCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and parent only shapes the root's layout params.
    // Attaching happens through addView, which fails on a null parent.
    View root = inflater.inflate(R.layout.item_movie_card_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieCardCompactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as cardPoster, so the first two constructor arguments below are the same
      // CardView object.
      CardView cardPoster = (CardView) rootView;

      id = R.id.ivPoster;
      ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivPoster == null) {
        break missingId;
      }

      id = R.id.pbWatchProgress;
      ProgressBar pbWatchProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbWatchProgress == null) {
        break missingId;
      }

      id = R.id.tvQualityBadge;
      TextView tvQualityBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityBadge == null) {
        break missingId;
      }

      id = R.id.tvRatingBadge;
      TextView tvRatingBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingBadge == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemMovieCardCompactBinding((CardView) rootView, cardPoster, ivPoster,
          pbWatchProgress, tvQualityBadge, tvRatingBadge, tvTitle);
    }
    // Reached only through a break, with id holding the id whose lookup returned null, such as
    // R.id.tvRatingBadge when the rating badge is the first absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
