/*
 * Wraps the item_epg_timeline_row layout, whose root is a single FrameLayout with no required
 * children, so bind needs no id lookups. The private root field and the public flEpgRowPrograms
 * both refer to that same root.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.iptvplayerpro.R;

public final class ItemEpgTimelineRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flEpgRowPrograms;

  private ItemEpgTimelineRowBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flEpgRowPrograms) {
    this.rootView = rootView;
    this.flEpgRowPrograms = flEpgRowPrograms;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpgTimelineRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpgTimelineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_epg_timeline_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpgTimelineRowBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at run time, so a null root is rejected here. A cast of null
    // would succeed, so without this check the binding would hold null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout throws ClassCastException here.
    FrameLayout flEpgRowPrograms = (FrameLayout) rootView;

    return new ItemEpgTimelineRowBinding((FrameLayout) rootView, flEpgRowPrograms);
  }
}
