/*
 * Binds the views of the activity_media_details layout to typed, final fields. Either inflate
 * method builds the layout and hands its root to bind, which looks up each id in order and builds
 * the binding through the private constructor. A missing required view aborts bind with an
 * exception naming that view's resource. cardTrailerBackground and wvTrailer are optional and are
 * stored as null when the layout lacks them.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ActivityMediaDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnTrailer;

  @NonNull
  public final CardView cardPoster;

  /**
   * Null when the layout has no such id; bind looks it up without failing, so callers must check
   * it.
   */
  @Nullable
  public final CardView cardTrailerBackground;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final HorizontalScrollView hsvCast;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivPoster;

  @NonNull
  public final LinearLayout llActions;

  @NonNull
  public final LinearLayout llCastContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCastTitle;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvOverview;

  @NonNull
  public final TextView tvTitle;

  /**
   * Optional like cardTrailerBackground: a null value means this layout has no trailer web view.
   */
  @Nullable
  public final WebView wvTrailer;

  /**
   * Only bind calls this, so the NonNull fields hold real views.
   */
  private ActivityMediaDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPlay,
      @NonNull Button btnTrailer, @NonNull CardView cardPoster, @Nullable CardView cardTrailerBackground,
      @NonNull ScrollView contentScrollView, @NonNull HorizontalScrollView hsvCast,
      @NonNull ImageView ivBackground, @NonNull ImageView ivPoster, @NonNull LinearLayout llActions,
      @NonNull LinearLayout llCastContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView tvCastTitle, @NonNull TextView tvInfo, @NonNull TextView tvOverview,
      @NonNull TextView tvTitle, @Nullable WebView wvTrailer) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.btnTrailer = btnTrailer;
    this.cardPoster = cardPoster;
    this.cardTrailerBackground = cardTrailerBackground;
    this.contentScrollView = contentScrollView;
    this.hsvCast = hsvCast;
    this.ivBackground = ivBackground;
    this.ivPoster = ivPoster;
    this.llActions = llActions;
    this.llCastContainer = llCastContainer;
    this.progressBar = progressBar;
    this.tvCastTitle = tvCastTitle;
    this.tvInfo = tvInfo;
    this.tvOverview = tvOverview;
    this.tvTitle = tvTitle;
    this.wvTrailer = wvTrailer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root rather than the parent; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.activity_media_details, parent, false);
    // A null parent with attachToParent set to true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaDetailsBinding bind(@NonNull View rootView) {
    // After a failed lookup, id keeps the resource id of the missing view for the message after
    // the block.
    int id;
    // A break anywhere inside leads straight to the exception; only a full pass reaches the
    // return.
    missingId: {
      id = R.id.btnPlay;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnTrailer;
      Button btnTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnTrailer == null) {
        break missingId;
      }

      id = R.id.cardPoster;
      CardView cardPoster = ViewBindings.findChildViewById(rootView, id);
      if (cardPoster == null) {
        break missingId;
      }

      // Optional in some layout variants
      CardView cardTrailerBackground = ViewBindings.findChildViewById(rootView, R.id.cardTrailerBackground);

      // The cardTrailerBackground lookup just above leaves id unchanged and has no break, so a
      // missing card never aborts binding.
      id = R.id.contentScrollView;
      ScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = R.id.hsvCast;
      HorizontalScrollView hsvCast = ViewBindings.findChildViewById(rootView, id);
      if (hsvCast == null) {
        break missingId;
      }

      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.ivPoster;
      ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivPoster == null) {
        break missingId;
      }

      id = R.id.llActions;
      LinearLayout llActions = ViewBindings.findChildViewById(rootView, id);
      if (llActions == null) {
        break missingId;
      }

      id = R.id.llCastContainer;
      LinearLayout llCastContainer = ViewBindings.findChildViewById(rootView, id);
      if (llCastContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvCastTitle;
      TextView tvCastTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCastTitle == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvOverview;
      TextView tvOverview = ViewBindings.findChildViewById(rootView, id);
      if (tvOverview == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Optional, like cardTrailerBackground: it does not touch id and can never trigger the
      // missing-view error.
      WebView wvTrailer = ViewBindings.findChildViewById(rootView, R.id.wvTrailer);

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all the
      // lookups have succeeded.
      return new ActivityMediaDetailsBinding((ConstraintLayout) rootView, btnPlay, btnTrailer,
          cardPoster, cardTrailerBackground, contentScrollView, hsvCast, ivBackground, ivPoster,
          llActions, llCastContainer, progressBar, tvCastTitle, tvInfo, tvOverview, tvTitle,
          wvTrailer);
    }
    // Example: if tvOverview is absent, the lookups before it succeed, id is R.id.tvOverview, and
    // the message names that resource in package:id/tvOverview form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
