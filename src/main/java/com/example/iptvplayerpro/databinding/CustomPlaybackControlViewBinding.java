/*
 * Holds typed references to the views of the custom_playback_control_view layout, so callers reach
 * each control through a field instead of repeated findViewById calls. A binding comes from
 * inflate, which builds the layout and passes its root to bind, or from calling bind directly on a
 * root that is already inflated. bind finds each required child in a fixed order and throws a
 * NullPointerException naming the first missing ID, so every field of a returned binding is set.
 * The root FrameLayout is returned by getRoot and is also exposed as playerControlsRoot.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class CustomPlaybackControlViewBinding implements ViewBinding {
  /**
   * The layout's top-level view; bind casts the given root to FrameLayout, so a root of another
   * class fails with a ClassCastException before any binding exists.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnAspectRatio;

  @NonNull
  public final ImageView btnEpg;

  @NonNull
  public final ImageView btnFavorite;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageView btnFullscreen;

  @NonNull
  public final ImageView btnPip;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnRewind;

  @NonNull
  public final ImageButton btnStop;

  @NonNull
  public final ImageView btnTracks;

  @NonNull
  public final LinearLayout llCentralControls;

  @NonNull
  public final LinearLayout llVodControls;

  @NonNull
  public final LinearLayout llVodTimeline;

  /**
   * Same object as rootView: bind takes it by casting the root, not by a child lookup, so it has
   * no missing-view check of its own.
   */
  @NonNull
  public final FrameLayout playerControlsRoot;

  @NonNull
  public final SeekBar sbVodProgress;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Private, so only bind creates instances, and it does so only after every lookup has returned a
   * view; the arguments are stored as given.
   */
  private CustomPlaybackControlViewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnAspectRatio, @NonNull ImageView btnEpg, @NonNull ImageView btnFavorite,
      @NonNull ImageButton btnForward, @NonNull ImageView btnFullscreen, @NonNull ImageView btnPip,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRewind,
      @NonNull ImageButton btnStop, @NonNull ImageView btnTracks,
      @NonNull LinearLayout llCentralControls, @NonNull LinearLayout llVodControls,
      @NonNull LinearLayout llVodTimeline, @NonNull FrameLayout playerControlsRoot,
      @NonNull SeekBar sbVodProgress, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.btnAspectRatio = btnAspectRatio;
    this.btnEpg = btnEpg;
    this.btnFavorite = btnFavorite;
    this.btnForward = btnForward;
    this.btnFullscreen = btnFullscreen;
    this.btnPip = btnPip;
    this.btnPlayPause = btnPlayPause;
    this.btnRewind = btnRewind;
    this.btnStop = btnStop;
    this.btnTracks = btnTracks;
    this.llCentralControls = llCentralControls;
    this.llVodControls = llVodControls;
    this.llVodTimeline = llVodTimeline;
    this.playerControlsRoot = playerControlsRoot;
    this.sbVodProgress = sbVodProgress;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPlaybackControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is attached nowhere and gets no layout parameters from a container,
    // so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPlaybackControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false, so parent only supplies layout parameters for the root;
    // the addView below does the attaching and needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.custom_playback_control_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPlaybackControlViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path; id always holds the ID
    // of the latest lookup, so after a break it names the view that was missing.
    missingId: {
      // Lookups run in this order and stop at the first null, so if both btn_aspect_ratio and
      // btn_epg are absent, only btn_aspect_ratio is reported.
      id = R.id.btn_aspect_ratio;
      ImageView btnAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnAspectRatio == null) {
        break missingId;
      }

      id = R.id.btn_epg;
      ImageView btnEpg = ViewBindings.findChildViewById(rootView, id);
      if (btnEpg == null) {
        break missingId;
      }

      id = R.id.btn_favorite;
      ImageView btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      // findChildViewById is generic, so the declared type sets the cast; a view with this ID but
      // of an unrelated class fails with a ClassCastException rather than the missing-view error.
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_fullscreen;
      ImageView btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btn_pip;
      ImageView btnPip = ViewBindings.findChildViewById(rootView, id);
      if (btnPip == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_rewind;
      ImageButton btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      ImageButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.btn_tracks;
      ImageView btnTracks = ViewBindings.findChildViewById(rootView, id);
      if (btnTracks == null) {
        break missingId;
      }

      id = R.id.llCentralControls;
      LinearLayout llCentralControls = ViewBindings.findChildViewById(rootView, id);
      if (llCentralControls == null) {
        break missingId;
      }

      id = R.id.llVodControls;
      LinearLayout llVodControls = ViewBindings.findChildViewById(rootView, id);
      if (llVodControls == null) {
        break missingId;
      }

      id = R.id.llVodTimeline;
      LinearLayout llVodTimeline = ViewBindings.findChildViewById(rootView, id);
      if (llVodTimeline == null) {
        break missingId;
      }

      // No null check is needed because the root itself is used; a root that is not a FrameLayout
      // fails here with a ClassCastException.
      FrameLayout playerControlsRoot = (FrameLayout) rootView;

      id = R.id.sbVodProgress;
      SeekBar sbVodProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbVodProgress == null) {
        break missingId;
      }

      id = R.id.tvCurrentTime;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tvTotalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      return new CustomPlaybackControlViewBinding((FrameLayout) rootView, btnAspectRatio, btnEpg,
          btnFavorite, btnForward, btnFullscreen, btnPip, btnPlayPause, btnRewind, btnStop,
          btnTracks, llCentralControls, llVodControls, llVodTimeline, playerControlsRoot,
          sbVodProgress, tvCurrentTime, tvTotalTime);
    }
    // getResourceName turns the integer ID into its full resource name, so the message shows a
    // readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
