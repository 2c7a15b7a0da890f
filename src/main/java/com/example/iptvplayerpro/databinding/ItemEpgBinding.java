/*
 * Holds direct references to the views of the item_epg layout: a CardView root with a progress
 * bar, four text views and an indicator view, so callers skip repeated id lookups. Either inflate
 * method builds the layout and passes its root to bind, which looks up each required child by id
 * and throws if one is absent; bind can also be called on a root inflated elsewhere. The root
 * fills two fields, so getRoot and cvEpgItem return the same object.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ItemEpgBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cvEpgItem;

  @NonNull
  public final ProgressBar pbItemEpgProgress;

  @NonNull
  public final TextView tvEpgDescription;

  @NonNull
  public final TextView tvEpgStatusBadge;

  @NonNull
  public final TextView tvEpgTime;

  @NonNull
  public final TextView tvEpgTitle;

  @NonNull
  public final View vEpgActiveIndicator;

  private ItemEpgBinding(@NonNull CardView rootView, @NonNull CardView cvEpgItem,
      @NonNull ProgressBar pbItemEpgProgress, @NonNull TextView tvEpgDescription,
      @NonNull TextView tvEpgStatusBadge, @NonNull TextView tvEpgTime, @NonNull TextView tvEpgTitle,
      @NonNull View vEpgActiveIndicator) {
    this.rootView = rootView;
    this.cvEpgItem = cvEpgItem;
    this.pbItemEpgProgress = pbItemEpgProgress;
    this.tvEpgDescription = tvEpgDescription;
    this.tvEpgStatusBadge = tvEpgStatusBadge;
    this.tvEpgTime = tvEpgTime;
    this.tvEpgTitle = tvEpgTitle;
    this.vEpgActiveIndicator = vEpgActiveIndicator;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpgBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root takes no layout params from a container and is left detached
    // for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are created from it, while attaching
    // is done separately below. When attachToParent is true, parent must be non-null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_epg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpgBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast straight to CardView and reused as cvEpgItem, so no id check guards it. A
      // root of any other type throws ClassCastException here, before any child lookup.
      CardView cvEpgItem = (CardView) rootView;

      // Each step stores its id in id before the lookup, so a break leaves id naming the first
      // missing view in this order.
      id = R.id.pbItemEpgProgress;
      ProgressBar pbItemEpgProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbItemEpgProgress == null) {
        break missingId;
      }

      id = R.id.tvEpgDescription;
      TextView tvEpgDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgDescription == null) {
        break missingId;
      }

      id = R.id.tvEpgStatusBadge;
      TextView tvEpgStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgStatusBadge == null) {
        break missingId;
      }

      id = R.id.tvEpgTime;
      TextView tvEpgTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgTime == null) {
        break missingId;
      }

      id = R.id.tvEpgTitle;
      TextView tvEpgTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgTitle == null) {
        break missingId;
      }

      id = R.id.vEpgActiveIndicator;
      View vEpgActiveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vEpgActiveIndicator == null) {
        break missingId;
      }

      return new ItemEpgBinding((CardView) rootView, cvEpgItem, pbItemEpgProgress,
          tvEpgDescription, tvEpgStatusBadge, tvEpgTime, tvEpgTitle, vEpgActiveIndicator);
    }
    // Reached only through a break. getResourceName turns the int id into its full resource name,
    // so a missing title gives a message ending in id/tvEpgTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
