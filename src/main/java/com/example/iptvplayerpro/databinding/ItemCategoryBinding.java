/*
 * Binds the category item layout: a CardView root with a name text and a count text. bind looks up
 * the count first and then the name, so if both are missing, the error names tvCategoryCount.
 * inflate creates the layout and delegates to bind, and the private constructor means instances
 * come only from these factory methods.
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

public final class ItemCategoryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView tvCategoryCount;

  @NonNull
  public final TextView tvCategoryName;

  private ItemCategoryBinding(@NonNull CardView rootView, @NonNull TextView tvCategoryCount,
      @NonNull TextView tvCategoryName) {
    this.rootView = rootView;
    this.tvCategoryCount = tvCategoryCount;
    this.tvCategoryName = tvCategoryName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvCategoryCount;
      TextView tvCategoryCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryCount == null) {
        break missingId;
      }

      id = R.id.tvCategoryName;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The CardView cast then fails with
      // ClassCastException if the layout's root is of another type.
      return new ItemCategoryBinding((CardView) rootView, tvCategoryCount, tvCategoryName);
    }
    // Resolves the numeric id left by the break into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
