/*
 * Wraps the PIN dialog layout, whose root is a CardView, and holds direct references to its cancel
 * text, save button and PIN entry field. Callers get an instance from either inflate overload,
 * which inflates the layout and passes the root to bind. They can also call bind on a view already
 * inflated from that layout. bind checks all three children before the constructor runs, so once
 * an instance exists, every public field refers to a found view.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;
import com.google.android.material.button.MaterialButton;

public final class DialogPinBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnPinCancel;

  @NonNull
  public final MaterialButton btnPinSave;

  @NonNull
  public final EditText etPinInput;

  private DialogPinBinding(@NonNull CardView rootView, @NonNull TextView btnPinCancel,
      @NonNull MaterialButton btnPinSave, @NonNull EditText etPinInput) {
    this.rootView = rootView;
    this.btnPinCancel = btnPinCancel;
    this.btnPinSave = btnPinSave;
    this.etPinInput = etPinInput;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a given parent only supplies layout
    // parameters. Attaching happens below only when asked, and asking with a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.dialog_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnPinCancel;
      TextView btnPinCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnPinCancel == null) {
        break missingId;
      }

      id = R.id.btnPinSave;
      MaterialButton btnPinSave = ViewBindings.findChildViewById(rootView, id);
      if (btnPinSave == null) {
        break missingId;
      }

      id = R.id.etPinInput;
      EditText etPinInput = ViewBindings.findChildViewById(rootView, id);
      if (etPinInput == null) {
        break missingId;
      }

      return new DialogPinBinding((CardView) rootView, btnPinCancel, btnPinSave, etPinInput);
    }
    // Reached only through a break, with id still holding the child that was missing. For example,
    // if btnPinCancel is found but btnPinSave is not, the message names btnPinSave's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
