/*
 * Maps the views of R.layout.activity_episode_list onto final typed fields along an
 * inflate-then-bind path: inflate produces the root and optionally attaches it to a parent, then
 * bind looks up each required child and builds the binding. The root must be a ConstraintLayout,
 * and any missing child ID stops binding with a NullPointerException that names it, so an instance
 * always holds all of its views.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ActivityEpisodeListBinding implements ViewBinding {
/**
 * ConstraintLayout to match the cast in bind; a differently typed layout root makes bind fail with
 * ClassCastException only after every child was found.
 */
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final ImageView ivBack;

@NonNull
public final ImageView ivSeriesBackdrop;

@NonNull
public final ImageView ivSeriesPoster;

@NonNull
public final FrameLayout loadingOverlay;

@NonNull
public final ProgressBar progressBar;

@NonNull
public final RecyclerView rvEpisodes;

@NonNull
public final RecyclerView rvSeasons;

/**
 * Declared as the androidx NestedScrollView class, so the layout element with this ID must be that
 * class or a subclass for the assignment in bind to succeed.
 */
@NonNull
public final NestedScrollView scrollView;

@NonNull
public final TextView tvEpisodesLabel;

@NonNull
public final TextView tvSeasonsLabel;

@NonNull
public final TextView tvSeriesOverview;

@NonNull
public final TextView tvSeriesTitle;

/**
 * Called only from bind, after each argument was checked non-null; it stores references and
 * performs no checks of its own.
 */
private ActivityEpisodeListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
    @NonNull ImageView ivSeriesBackdrop, @NonNull ImageView ivSeriesPoster,
    @NonNull FrameLayout loadingOverlay, @NonNull ProgressBar progressBar,
    @NonNull RecyclerView rvEpisodes, @NonNull RecyclerView rvSeasons,
    @NonNull NestedScrollView scrollView, @NonNull TextView tvEpisodesLabel,
    @NonNull TextView tvSeasonsLabel, @NonNull TextView tvSeriesOverview,
    @NonNull TextView tvSeriesTitle) {
  this.rootView = rootView;
  this.ivBack = ivBack;
  this.ivSeriesBackdrop = ivSeriesBackdrop;
  this.ivSeriesPoster = ivSeriesPoster;
  this.loadingOverlay = loadingOverlay;
  this.progressBar = progressBar;
  this.rvEpisodes = rvEpisodes;
  this.rvSeasons = rvSeasons;
  this.scrollView = scrollView;
  this.tvEpisodesLabel = tvEpisodesLabel;
  this.tvSeasonsLabel = tvSeasonsLabel;
  this.tvSeriesOverview = tvSeriesOverview;
  this.tvSeriesTitle = tvSeriesTitle;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityEpisodeListBinding inflate(@NonNull LayoutInflater inflater) {
  // Same as inflating with no parent, so the root is neither attached nor given layout params from
  // a container.
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityEpisodeListBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot stays false so the returned view is the layout root; when attachToParent is true,
  // parent must be non-null because it is attached by hand on the next line.
  View root = inflater.inflate(R.layout.activity_episode_list, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityEpisodeListBinding bind(@NonNull View rootView) {
  // Each required child view is looked up in turn; the first missing ID is reported.
  int id;
  // A failed lookup leaves the block by break with id holding the absent view's ID; success
  // returns from within, so only failures reach the lines after it.
  missingId: {
    id = R.id.ivBack;
    ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
    if (ivBack == null) {
      break missingId;
    }

    id = R.id.ivSeriesBackdrop;
    ImageView ivSeriesBackdrop = ViewBindings.findChildViewById(rootView, id);
    if (ivSeriesBackdrop == null) {
      break missingId;
    }

    // With ivSeriesPoster and tvSeriesTitle both absent, the break happens here and
    // R.id.ivSeriesPoster is the only name reported, since lookups stop at the first miss.
    id = R.id.ivSeriesPoster;
    ImageView ivSeriesPoster = ViewBindings.findChildViewById(rootView, id);
    if (ivSeriesPoster == null) {
      break missingId;
    }

    id = R.id.loadingOverlay;
    FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
    if (loadingOverlay == null) {
      break missingId;
    }

    id = R.id.progressBar;
    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
    if (progressBar == null) {
      break missingId;
    }

    id = R.id.rvEpisodes;
    RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
    if (rvEpisodes == null) {
      break missingId;
    }

    id = R.id.rvSeasons;
    RecyclerView rvSeasons = ViewBindings.findChildViewById(rootView, id);
    if (rvSeasons == null) {
      break missingId;
    }

    id = R.id.scrollView;
    NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
    if (scrollView == null) {
      break missingId;
    }

    id = R.id.tvEpisodesLabel;
    TextView tvEpisodesLabel = ViewBindings.findChildViewById(rootView, id);
    if (tvEpisodesLabel == null) {
      break missingId;
    }

    id = R.id.tvSeasonsLabel;
    TextView tvSeasonsLabel = ViewBindings.findChildViewById(rootView, id);
    if (tvSeasonsLabel == null) {
      break missingId;
    }

    id = R.id.tvSeriesOverview;
    TextView tvSeriesOverview = ViewBindings.findChildViewById(rootView, id);
    if (tvSeriesOverview == null) {
      break missingId;
    }

    id = R.id.tvSeriesTitle;
    TextView tvSeriesTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvSeriesTitle == null) {
      break missingId;
    }

    // All twelve child lookups have succeeded by this point; the cast of rootView is the last step
    // that can fail.
    return new ActivityEpisodeListBinding((ConstraintLayout) rootView, ivBack, ivSeriesBackdrop,
        ivSeriesPoster, loadingOverlay, progressBar, rvEpisodes, rvSeasons, scrollView,
        tvEpisodesLabel, tvSeasonsLabel, tvSeriesOverview, tvSeriesTitle);
  }
  // The integer id is converted to a package:id/entry name so the exception text identifies the
  // layout element that was not found.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
