/*
 * Binds the views of R.layout.activity_epg_guide to typed, final fields, so callers reach each
 * widget without their own findViewById calls. Control enters through either inflate overload,
 * which inflates the layout and hands the root to bind, or through bind directly when a root view
 * already exists. bind resolves every child ID in a fixed order and calls the private constructor
 * only when all of them are present, so a constructed binding never holds a null view. The root
 * must be a LinearLayout, and one bound view is a LibVLC VLCVideoLayout, so the layout's IDs and
 * view types must stay in step with the field types here.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Holds one public final reference per required child view plus the private root; nothing is
 * reassigned after construction, and getRoot meets the ViewBinding contract by returning that
 * root.
 */
public final class ActivityEpgGuideBinding implements ViewBinding {
/**
 * Typed as LinearLayout because bind casts the given root to that class; a layout whose top
 * element is any other view type makes bind throw ClassCastException, and only after all child
 * lookups have succeeded.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final AppCompatButton btnEpgCategory;

@NonNull
public final AppCompatButton btnEpgNow;

@NonNull
public final AppCompatButton btnEpgWatch;

@NonNull
public final FrameLayout flEpgMiniPlayer;

@NonNull
public final FrameLayout flTimeHeader;

@NonNull
public final FrameLayout flTimelineContainer;

@NonNull
public final HorizontalScrollView hsvEpgTimeline;

@NonNull
public final ImageView ivEpgBack;

@NonNull
public final ImageView ivEpgPreviewLogo;

@NonNull
public final LinearLayout llEpgGuideHeader;

@NonNull
public final LinearLayout llEpgLeftCol;

@NonNull
public final LinearLayout llEpgPreview;

@NonNull
public final ProgressBar pbEpgLoading;

@NonNull
public final ProgressBar pbEpgMiniBuffering;

@NonNull
public final ProgressBar pbEpgPreview;

@NonNull
public final RecyclerView rvEpgChannels;

@NonNull
public final RecyclerView rvEpgRows;

@NonNull
public final TextView tvEpgChannelCount;

@NonNull
public final TextView tvEpgClock;

@NonNull
public final TextView tvEpgEmpty;

@NonNull
public final TextView tvEpgMiniLiveBadge;

@NonNull
public final TextView tvEpgPreviewChannel;

@NonNull
public final TextView tvEpgPreviewDesc;

@NonNull
public final TextView tvEpgPreviewTime;

@NonNull
public final TextView tvEpgPreviewTitle;

@NonNull
public final TextView tvNowBadge;

@NonNull
public final View vNowLine;

/**
 * Typed as the LibVLC VLCVideoLayout, so the generic lookup in bind is checked against that class
 * at assignment; a view with this ID of any other type fails there with ClassCastException rather
 * than at the null check.
 */
@NonNull
public final VLCVideoLayout vlcMiniVideoLayout;

/**
 * Private, so bind is the only path that creates a binding, and every argument it passes has
 * already been checked for null; the constructor only stores references and does no validation of
 * its own.
 */
private ActivityEpgGuideBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnEpgCategory,
    @NonNull AppCompatButton btnEpgNow, @NonNull AppCompatButton btnEpgWatch,
    @NonNull FrameLayout flEpgMiniPlayer, @NonNull FrameLayout flTimeHeader,
    @NonNull FrameLayout flTimelineContainer, @NonNull HorizontalScrollView hsvEpgTimeline,
    @NonNull ImageView ivEpgBack, @NonNull ImageView ivEpgPreviewLogo,
    @NonNull LinearLayout llEpgGuideHeader, @NonNull LinearLayout llEpgLeftCol,
    @NonNull LinearLayout llEpgPreview, @NonNull ProgressBar pbEpgLoading,
    @NonNull ProgressBar pbEpgMiniBuffering, @NonNull ProgressBar pbEpgPreview,
    @NonNull RecyclerView rvEpgChannels, @NonNull RecyclerView rvEpgRows,
    @NonNull TextView tvEpgChannelCount, @NonNull TextView tvEpgClock, @NonNull TextView tvEpgEmpty,
    @NonNull TextView tvEpgMiniLiveBadge, @NonNull TextView tvEpgPreviewChannel,
    @NonNull TextView tvEpgPreviewDesc, @NonNull TextView tvEpgPreviewTime,
    @NonNull TextView tvEpgPreviewTitle, @NonNull TextView tvNowBadge, @NonNull View vNowLine,
    @NonNull VLCVideoLayout vlcMiniVideoLayout) {
  this.rootView = rootView;
  this.btnEpgCategory = btnEpgCategory;
  this.btnEpgNow = btnEpgNow;
  this.btnEpgWatch = btnEpgWatch;
  this.flEpgMiniPlayer = flEpgMiniPlayer;
  this.flTimeHeader = flTimeHeader;
  this.flTimelineContainer = flTimelineContainer;
  this.hsvEpgTimeline = hsvEpgTimeline;
  this.ivEpgBack = ivEpgBack;
  this.ivEpgPreviewLogo = ivEpgPreviewLogo;
  this.llEpgGuideHeader = llEpgGuideHeader;
  this.llEpgLeftCol = llEpgLeftCol;
  this.llEpgPreview = llEpgPreview;
  this.pbEpgLoading = pbEpgLoading;
  this.pbEpgMiniBuffering = pbEpgMiniBuffering;
  this.pbEpgPreview = pbEpgPreview;
  this.rvEpgChannels = rvEpgChannels;
  this.rvEpgRows = rvEpgRows;
  this.tvEpgChannelCount = tvEpgChannelCount;
  this.tvEpgClock = tvEpgClock;
  this.tvEpgEmpty = tvEpgEmpty;
  this.tvEpgMiniLiveBadge = tvEpgMiniLiveBadge;
  this.tvEpgPreviewChannel = tvEpgPreviewChannel;
  this.tvEpgPreviewDesc = tvEpgPreviewDesc;
  this.tvEpgPreviewTime = tvEpgPreviewTime;
  this.tvEpgPreviewTitle = tvEpgPreviewTitle;
  this.tvNowBadge = tvNowBadge;
  this.vNowLine = vNowLine;
  this.vlcMiniVideoLayout = vlcMiniVideoLayout;
}

/**
 * Returns the same LinearLayout instance on every call, the one bind received; no view is created
 * here.
 */
@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

/**
 * Shortcut with no parent: passing null and false means the inflated root gets no layout params
 * from a container and is not attached anywhere.
 */
@NonNull
public static ActivityEpgGuideBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityEpgGuideBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflates with attachToRoot false even when attachToParent is true, so the inflater returns the
  // layout's own root rather than parent; a non-null parent is still used to build the root's
  // layout params.
  View root = inflater.inflate(R.layout.activity_epg_guide, parent, false);
  // attachToParent true requires a non-null parent, because attachment is done by calling addView
  // on it directly.
  if (attachToParent) {
    parent.addView(root);
  }
  // Binding runs after attachment, so when a required ID is missing the exception is thrown with
  // the root already added to parent.
  return bind(root);
}

@NonNull
public static ActivityEpgGuideBinding bind(@NonNull View rootView) {
  // Each required child view is looked up in turn; the first missing ID is reported.
  int id;
  // The labeled block carries the failure path: each break jumps past the block with id still
  // holding the ID that failed, while full success returns from inside it, so the lines after the
  // block run only when a view is missing.
  missingId: {
    id = R.id.btnEpgCategory;
    AppCompatButton btnEpgCategory = ViewBindings.findChildViewById(rootView, id);
    if (btnEpgCategory == null) {
      break missingId;
    }

    // Lookup order decides which ID is named on failure: if btnEpgNow and tvEpgClock were both
    // absent, id would be R.id.btnEpgNow at this break and only that name would be reported.
    id = R.id.btnEpgNow;
    AppCompatButton btnEpgNow = ViewBindings.findChildViewById(rootView, id);
    if (btnEpgNow == null) {
      break missingId;
    }

    id = R.id.btnEpgWatch;
    AppCompatButton btnEpgWatch = ViewBindings.findChildViewById(rootView, id);
    if (btnEpgWatch == null) {
      break missingId;
    }

    id = R.id.flEpgMiniPlayer;
    FrameLayout flEpgMiniPlayer = ViewBindings.findChildViewById(rootView, id);
    if (flEpgMiniPlayer == null) {
      break missingId;
    }

    id = R.id.flTimeHeader;
    FrameLayout flTimeHeader = ViewBindings.findChildViewById(rootView, id);
    if (flTimeHeader == null) {
      break missingId;
    }

    id = R.id.flTimelineContainer;
    FrameLayout flTimelineContainer = ViewBindings.findChildViewById(rootView, id);
    if (flTimelineContainer == null) {
      break missingId;
    }

    id = R.id.hsvEpgTimeline;
    HorizontalScrollView hsvEpgTimeline = ViewBindings.findChildViewById(rootView, id);
    if (hsvEpgTimeline == null) {
      break missingId;
    }

    id = R.id.ivEpgBack;
    ImageView ivEpgBack = ViewBindings.findChildViewById(rootView, id);
    if (ivEpgBack == null) {
      break missingId;
    }

    id = R.id.ivEpgPreviewLogo;
    ImageView ivEpgPreviewLogo = ViewBindings.findChildViewById(rootView, id);
    if (ivEpgPreviewLogo == null) {
      break missingId;
    }

    id = R.id.llEpgGuideHeader;
    LinearLayout llEpgGuideHeader = ViewBindings.findChildViewById(rootView, id);
    if (llEpgGuideHeader == null) {
      break missingId;
    }

    id = R.id.llEpgLeftCol;
    LinearLayout llEpgLeftCol = ViewBindings.findChildViewById(rootView, id);
    if (llEpgLeftCol == null) {
      break missingId;
    }

    id = R.id.llEpgPreview;
    LinearLayout llEpgPreview = ViewBindings.findChildViewById(rootView, id);
    if (llEpgPreview == null) {
      break missingId;
    }

    id = R.id.pbEpgLoading;
    ProgressBar pbEpgLoading = ViewBindings.findChildViewById(rootView, id);
    if (pbEpgLoading == null) {
      break missingId;
    }

    id = R.id.pbEpgMiniBuffering;
    ProgressBar pbEpgMiniBuffering = ViewBindings.findChildViewById(rootView, id);
    if (pbEpgMiniBuffering == null) {
      break missingId;
    }

    id = R.id.pbEpgPreview;
    ProgressBar pbEpgPreview = ViewBindings.findChildViewById(rootView, id);
    if (pbEpgPreview == null) {
      break missingId;
    }

    id = R.id.rvEpgChannels;
    RecyclerView rvEpgChannels = ViewBindings.findChildViewById(rootView, id);
    if (rvEpgChannels == null) {
      break missingId;
    }

    id = R.id.rvEpgRows;
    RecyclerView rvEpgRows = ViewBindings.findChildViewById(rootView, id);
    if (rvEpgRows == null) {
      break missingId;
    }

    id = R.id.tvEpgChannelCount;
    TextView tvEpgChannelCount = ViewBindings.findChildViewById(rootView, id);
    if (tvEpgChannelCount == null) {
      break missingId;
    }

    id = R.id.tvEpgClock;
    TextView tvEpgClock = ViewBindings.findChildViewById(rootView, id);
    if (tvEpgClock == null) {
      break missingId;
    }

    id = R.id.tvEpgEmpty;
    TextView tvEpgEmpty = ViewBindings.findChildViewById(rootView, id);
    if (tvEpgEmpty == null) {
      break missingId;
    }

    id = R.id.tvEpgMiniLiveBadge;
    TextView tvEpgMiniLiveBadge = ViewBindings.findChildViewById(rootView, id);
    if (tvEpgMiniLiveBadge == null) {
      break missingId;
    }

    id = R.id.tvEpgPreviewChannel;
    TextView tvEpgPreviewChannel = ViewBindings.findChildViewById(rootView, id);
    if (tvEpgPreviewChannel == null) {
      break missingId;
    }

    id = R.id.tvEpgPreviewDesc;
    TextView tvEpgPreviewDesc = ViewBindings.findChildViewById(rootView, id);
    if (tvEpgPreviewDesc == null) {
      break missingId;
    }

    id = R.id.tvEpgPreviewTime;
    TextView tvEpgPreviewTime = ViewBindings.findChildViewById(rootView, id);
    if (tvEpgPreviewTime == null) {
      break missingId;
    }

    id = R.id.tvEpgPreviewTitle;
    TextView tvEpgPreviewTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvEpgPreviewTitle == null) {
      break missingId;
    }

    id = R.id.tvNowBadge;
    TextView tvNowBadge = ViewBindings.findChildViewById(rootView, id);
    if (tvNowBadge == null) {
      break missingId;
    }

    id = R.id.vNowLine;
    View vNowLine = ViewBindings.findChildViewById(rootView, id);
    if (vNowLine == null) {
      break missingId;
    }

    id = R.id.vlcMiniVideoLayout;
    VLCVideoLayout vlcMiniVideoLayout = ViewBindings.findChildViewById(rootView, id);
    if (vlcMiniVideoLayout == null) {
      break missingId;
    }

    // Reached only after every child lookup returned non-null; the cast of rootView to
    // LinearLayout is the single check on the root itself and comes last.
    return new ActivityEpgGuideBinding((LinearLayout) rootView, btnEpgCategory, btnEpgNow,
        btnEpgWatch, flEpgMiniPlayer, flTimeHeader, flTimelineContainer, hsvEpgTimeline, ivEpgBack,
        ivEpgPreviewLogo, llEpgGuideHeader, llEpgLeftCol, llEpgPreview, pbEpgLoading,
        pbEpgMiniBuffering, pbEpgPreview, rvEpgChannels, rvEpgRows, tvEpgChannelCount, tvEpgClock,
        tvEpgEmpty, tvEpgMiniLiveBadge, tvEpgPreviewChannel, tvEpgPreviewDesc, tvEpgPreviewTime,
        tvEpgPreviewTitle, tvNowBadge, vNowLine, vlcMiniVideoLayout);
  }
  // getResourceName turns the numeric id into its full resource name of the form package:id/entry,
  // so the message names the absent layout ID instead of a raw integer.
  String missingId = rootView.getResources().getResourceName(id);
  // Throwing instead of returning null means callers of bind and of both inflate overloads never
  // receive a partially bound object.
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
