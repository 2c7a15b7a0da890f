/*
 * Holds typed references to the dialog_exit layout's CardView root and its two AppCompatButtons.
 * inflate builds the layout and passes its root to bind, which finds both buttons and throws a
 * NullPointerException naming the first one missing.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class DialogExitBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatButton btnCancelExit;

  @NonNull
  public final AppCompatButton btnConfirmExit;

  private DialogExitBinding(@NonNull CardView rootView, @NonNull AppCompatButton btnCancelExit,
      @NonNull AppCompatButton btnConfirmExit) {
    this.rootView = rootView;
    this.btnCancelExit = btnCancelExit;
    this.btnConfirmExit = btnConfirmExit;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens through addView, which
    // needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExitBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the last ID searched, so a break here lets the code below report which button was
    // not found; btnCancelExit is checked before btnConfirmExit.
    missingId: {
      id = R.id.btnCancelExit;
      AppCompatButton btnCancelExit = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelExit == null) {
        break missingId;
      }

      id = R.id.btnConfirmExit;
      AppCompatButton btnConfirmExit = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmExit == null) {
        break missingId;
      }

      // Casting the root throws a ClassCastException if the layout's top view is not a CardView.
      return new DialogExitBinding((CardView) rootView, btnCancelExit, btnConfirmExit);
    }
    // getResourceName turns the failed ID into its readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
