/*
 * Binds the item_epg_grid layout, a CardView root holding three text views and an indicator view,
 * into final public fields. bind walks the four ids in order, stores the current one in id before
 * each lookup, and leaves the labeled block at the first null. The thrown NullPointerException
 * therefore names exactly that view; on success the binding is built with the root cast to
 * CardView. Unlike item_epg, the card root has no separate public field and is reachable only
 * through getRoot.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ItemEpgGridBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView tvEpgGridDesc;

  @NonNull
  public final TextView tvEpgGridTime;

  @NonNull
  public final TextView tvEpgGridTitle;

  @NonNull
  public final View vEpgNowIndicator;

  private ItemEpgGridBinding(@NonNull CardView rootView, @NonNull TextView tvEpgGridDesc,
      @NonNull TextView tvEpgGridTime, @NonNull TextView tvEpgGridTitle,
      @NonNull View vEpgNowIndicator) {
    this.rootView = rootView;
    this.tvEpgGridDesc = tvEpgGridDesc;
    this.tvEpgGridTime = tvEpgGridTime;
    this.tvEpgGridTitle = tvEpgGridTitle;
    this.vEpgNowIndicator = vEpgNowIndicator;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpgGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpgGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and the addView below does the attaching. A
    // null parent together with attachToParent true throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_epg_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpgGridBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvEpgGridDesc;
      TextView tvEpgGridDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgGridDesc == null) {
        break missingId;
      }

      id = R.id.tvEpgGridTime;
      TextView tvEpgGridTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgGridTime == null) {
        break missingId;
      }

      id = R.id.tvEpgGridTitle;
      TextView tvEpgGridTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgGridTitle == null) {
        break missingId;
      }

      // This is the last lookup. If only the indicator is missing, id already holds
      // R.id.vEpgNowIndicator when the block is left, and the message names it.
      id = R.id.vEpgNowIndicator;
      View vEpgNowIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vEpgNowIndicator == null) {
        break missingId;
      }

      // The CardView cast happens after all lookups, so a root of another type passes the id
      // checks and then throws ClassCastException here.
      return new ItemEpgGridBinding((CardView) rootView, tvEpgGridDesc, tvEpgGridTime,
          tvEpgGridTitle, vEpgNowIndicator);
    }
    // The local variable missingId does not clash with the label of the same name, because labels
    // and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
