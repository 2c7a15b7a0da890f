/*
 * Holds the two views of the item_premium_selection_row layout, a checkmark image and an option
 * name text, under a LinearLayout root. bind looks up the checkmark first and the name second and
 * throws a NullPointerException naming the first missing one. Otherwise it returns a binding with
 * both fields set.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ItemPremiumSelectionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheckmark;

  @NonNull
  public final TextView tvOptionName;

  private ItemPremiumSelectionRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCheckmark, @NonNull TextView tvOptionName) {
    this.rootView = rootView;
    this.ivCheckmark = ivCheckmark;
    this.tvOptionName = tvOptionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPremiumSelectionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPremiumSelectionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout params from parent, while
    // attaching is left to the addView call. That call needs a non-null parent.
    View root = inflater.inflate(R.layout.item_premium_selection_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPremiumSelectionRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If both views are missing, only the checkmark id is reported, because this first failed
      // lookup leaves the block.
      id = R.id.ivCheckmark;
      ImageView ivCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckmark == null) {
        break missingId;
      }

      id = R.id.tvOptionName;
      TextView tvOptionName = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionName == null) {
        break missingId;
      }

      // The LinearLayout cast is not checked until here, so a root of another type throws
      // ClassCastException after both lookups succeed.
      return new ItemPremiumSelectionRowBinding((LinearLayout) rootView, ivCheckmark, tvOptionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
