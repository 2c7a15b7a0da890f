/*
 * Binds the cast item layout: a LinearLayout root with an actor image and texts for the actor's
 * name and role. Either inflate overload ends in bind, which finds each of the three children by
 * id and builds the binding only when all are present. Otherwise it throws a NullPointerException
 * naming the first missing id. Because the constructor is private, bind is the only way an
 * instance is created.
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

public final class ItemCastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivActor;

  @NonNull
  public final TextView tvActorName;

  @NonNull
  public final TextView tvActorRole;

  private ItemCastBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivActor,
      @NonNull TextView tvActorName, @NonNull TextView tvActorRole) {
    this.rootView = rootView;
    this.ivActor = ivActor;
    this.tvActorName = tvActorName;
    this.tvActorRole = tvActorRole;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; it only decides whether addView runs below.
    // Passing a parent with false gives the root that parent's layout parameters without attaching
    // it.
    View root = inflater.inflate(R.layout.item_cast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivActor;
      ImageView ivActor = ViewBindings.findChildViewById(rootView, id);
      if (ivActor == null) {
        break missingId;
      }

      id = R.id.tvActorName;
      TextView tvActorName = ViewBindings.findChildViewById(rootView, id);
      if (tvActorName == null) {
        break missingId;
      }

      id = R.id.tvActorRole;
      TextView tvActorRole = ViewBindings.findChildViewById(rootView, id);
      if (tvActorRole == null) {
        break missingId;
      }

      return new ItemCastBinding((LinearLayout) rootView, ivActor, tvActorName, tvActorRole);
    }
    // ViewBindings.findChildViewById returns null when no match exists, and that null is turned
    // into this exception. The exception carries the full resource name of whichever of the three
    // ids failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
