/*
 * Gives typed access to the item_profile layout: a ConstraintLayout root with delete, edit and
 * icon images and a name text. inflate creates the layout, optionally adds it to parent, and hands
 * the root to bind, which resolves the four children by id. A binding is returned only when every
 * lookup succeeds; otherwise bind throws a NullPointerException naming the first missing id.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ItemProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDeleteProfile;

  @NonNull
  public final ImageView ivEditProfile;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvProfileName;

  private ItemProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDeleteProfile, @NonNull ImageView ivEditProfile,
      @NonNull ImageView ivIcon, @NonNull TextView tvProfileName) {
    this.rootView = rootView;
    this.ivDeleteProfile = ivDeleteProfile;
    this.ivEditProfile = ivEditProfile;
    this.ivIcon = ivIcon;
    this.tvProfileName = tvProfileName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and the attaching is done by addView. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order is delete, edit, icon, name. If the edit image and the name text are both
      // missing, only ivEditProfile is reported, because the block is left at the first null.
      id = R.id.ivDeleteProfile;
      ImageView ivDeleteProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteProfile == null) {
        break missingId;
      }

      id = R.id.ivEditProfile;
      ImageView ivEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivEditProfile == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvProfileName;
      TextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileName == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs after all lookups, so a root of another type throws
      // ClassCastException only once every child is found.
      return new ItemProfileBinding((ConstraintLayout) rootView, ivDeleteProfile, ivEditProfile,
          ivIcon, tvProfileName);
    }
    // id still holds the last id tried, which is the missing one. getResourceName turns it into a
    // readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
