/*
 * Holds typed references to the item_movie_card layout: a CardView root with a poster image, a
 * progress bar, and text views for quality, rating, title and year. inflate creates the tree and
 * calls bind. bind resolves the children by id in declaration order and either returns a fully
 * populated binding or throws a NullPointerException naming the first id it could not find. The
 * root is passed to the constructor twice, as the private root and as cardPoster, so getRoot and
 * cardPoster return the same CardView.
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

public final class ItemMovieCardBinding implements ViewBinding {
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

  @NonNull
  public final TextView tvYear;

  private ItemMovieCardBinding(@NonNull CardView rootView, @NonNull CardView cardPoster,
      @NonNull ImageView ivPoster, @NonNull ProgressBar pbWatchProgress,
      @NonNull TextView tvQualityBadge, @NonNull TextView tvRatingBadge, @NonNull TextView tvTitle,
      @NonNull TextView tvYear) {
    this.rootView = rootView;
    this.cardPoster = cardPoster;
    this.ivPoster = ivPoster;
    this.pbWatchProgress = pbWatchProgress;
    this.tvQualityBadge = tvQualityBadge;
    this.tvRatingBadge = tvRatingBadge;
    this.tvTitle = tvTitle;
    this.tvYear = tvYear;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params, and the addView below attaches on request, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_movie_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // cardPoster is the root itself rather than a looked-up child, so no id check guards it. A
      // root that is not a CardView throws ClassCastException here, before any lookup.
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

      // For example, if tvTitle and tvYear are both absent, id is set to R.id.tvTitle and that
      // lookup returns null. The block is then left, so the message names tvTitle and tvYear is
      // never looked up.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvYear;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      return new ItemMovieCardBinding((CardView) rootView, cardPoster, ivPoster, pbWatchProgress,
          tvQualityBadge, tvRatingBadge, tvTitle, tvYear);
    }
    // getResourceName turns the int id into a readable package:type/entry name for the message. It
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
