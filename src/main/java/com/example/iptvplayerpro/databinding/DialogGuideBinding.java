/*
 * Holds typed references to the dialog_guide layout: a CardView root, an ImageView and a
 * MaterialButton. inflate builds R.layout.dialog_guide and passes the root to bind, which requires
 * both children and throws a NullPointerException naming the first missing one, so a returned
 * binding has no null field.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;
import com.google.android.material.button.MaterialButton;

public final class DialogGuideBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView btnGuideBackTop;

  @NonNull
  public final MaterialButton btnGuideGotIt;

  private DialogGuideBinding(@NonNull CardView rootView, @NonNull ImageView btnGuideBackTop,
      @NonNull MaterialButton btnGuideGotIt) {
    this.rootView = rootView;
    this.btnGuideBackTop = btnGuideBackTop;
    this.btnGuideGotIt = btnGuideGotIt;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; the addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGuideBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this block, leaving id set to the ID that was not found;
    // btnGuideBackTop is searched before btnGuideGotIt.
    missingId: {
      id = R.id.btnGuideBackTop;
      ImageView btnGuideBackTop = ViewBindings.findChildViewById(rootView, id);
      if (btnGuideBackTop == null) {
        break missingId;
      }

      id = R.id.btnGuideGotIt;
      // The declared MaterialButton type sets the cast, so a view with this ID but of another
      // class fails with a ClassCastException.
      MaterialButton btnGuideGotIt = ViewBindings.findChildViewById(rootView, id);
      if (btnGuideGotIt == null) {
        break missingId;
      }

      return new DialogGuideBinding((CardView) rootView, btnGuideBackTop, btnGuideGotIt);
    }
    // getResourceName gives the readable name of the missing ID for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
