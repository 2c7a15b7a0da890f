/*
 * Wraps the activity_vod_catalog layout, whose root is a LinearLayout, and exposes ten child views
 * as final fields: a search EditText, a FrameLayout, an ImageView, a nested LinearLayout, a
 * ProgressBar, two RecyclerViews and three TextViews. Both inflate overloads end in bind, and bind
 * also accepts a view inflated elsewhere. bind resolves the children one at a time and constructs
 * the binding only after all ten are found. On the first absent id it throws, so a returned
 * instance has no null fields.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ActivityVodCatalogBinding implements ViewBinding {
  /**
   * Unlike the other bindings, the root here is a LinearLayout, and getRoot returns that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final FrameLayout flVoiceSearch;

  @NonNull
  public final ImageView ivBack;

  /**
   * Also a LinearLayout, but it is a separate child found by id under the root, not the root
   * itself.
   */
  @NonNull
  public final LinearLayout llTopBar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Two RecyclerView fields come next, rvFilteredGrid and then rvSections, each bound to its own
   * id.
   */
  @NonNull
  public final RecyclerView rvFilteredGrid;

  @NonNull
  public final RecyclerView rvSections;

  @NonNull
  public final TextView tvEmptyState;

  @NonNull
  public final TextView tvHeaderTitle;

  @NonNull
  public final TextView tvHeaderTotalCount;

  /**
   * Private constructor; arguments are positional. Exchanging rvFilteredGrid with rvSections, or
   * any two of the three TextViews, would compile but swap the fields.
   */
  private ActivityVodCatalogBinding(@NonNull LinearLayout rootView, @NonNull EditText etSearch,
      @NonNull FrameLayout flVoiceSearch, @NonNull ImageView ivBack,
      @NonNull LinearLayout llTopBar, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvFilteredGrid, @NonNull RecyclerView rvSections,
      @NonNull TextView tvEmptyState, @NonNull TextView tvHeaderTitle,
      @NonNull TextView tvHeaderTotalCount) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.flVoiceSearch = flVoiceSearch;
    this.ivBack = ivBack;
    this.llTopBar = llTopBar;
    this.progressBar = progressBar;
    this.rvFilteredGrid = rvFilteredGrid;
    this.rvSections = rvSections;
    this.tvEmptyState = tvEmptyState;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvHeaderTotalCount = tvHeaderTotalCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as received by bind, already cast to LinearLayout.
    return rootView;
  }

  @NonNull
  public static ActivityVodCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVodCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give root layout params matching that container, while
    // attaching stays under the control of the flag below.
    View root = inflater.inflate(R.layout.activity_vod_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVodCatalogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labeled block holds every lookup. A break skips the constructor and leaves id set to the
    // view that was not found. For example, if flVoiceSearch is absent, etSearch resolves, the
    // second lookup breaks, and the message names flVoiceSearch even if later views are also
    // missing.
    missingId: {
      id = R.id.etSearch;
      // The EditText type comes from the assignment; a different view class under this id throws
      // ClassCastException rather than breaking.
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.flVoiceSearch;
      FrameLayout flVoiceSearch = ViewBindings.findChildViewById(rootView, id);
      if (flVoiceSearch == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.llTopBar;
      LinearLayout llTopBar = ViewBindings.findChildViewById(rootView, id);
      if (llTopBar == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The two RecyclerViews are checked in declaration order, so a missing rvFilteredGrid is
      // reported before a missing rvSections.
      id = R.id.rvFilteredGrid;
      RecyclerView rvFilteredGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvFilteredGrid == null) {
        break missingId;
      }

      id = R.id.rvSections;
      RecyclerView rvSections = ViewBindings.findChildViewById(rootView, id);
      if (rvSections == null) {
        break missingId;
      }

      id = R.id.tvEmptyState;
      TextView tvEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyState == null) {
        break missingId;
      }

      id = R.id.tvHeaderTitle;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      // Last check; passing it means all ten locals are non-null.
      id = R.id.tvHeaderTotalCount;
      TextView tvHeaderTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTotalCount == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root class throws
      // ClassCastException here.
      return new ActivityVodCatalogBinding((LinearLayout) rootView, etSearch, flVoiceSearch, ivBack,
          llTopBar, progressBar, rvFilteredGrid, rvSections, tvEmptyState, tvHeaderTitle,
          tvHeaderTotalCount);
    }
    // Converts the saved id to its package:type/name form for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
