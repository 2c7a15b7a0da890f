/*
 * Holds typed references to the dialog_manage_playlist layout: a CardView root with four
 * AppCompatButtons, one image view and four text views. inflate builds
 * R.layout.dialog_manage_playlist and passes the root to bind, which can also be used on a root
 * inflated elsewhere. bind searches for all nine children in a fixed order and throws a
 * NullPointerException naming the first missing ID, so every field of a returned binding is
 * non-null.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class DialogManagePlaylistBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatButton btnM3U;

  @NonNull
  public final AppCompatButton btnOpenWebsite;

  @NonNull
  public final AppCompatButton btnSpeedClose;

  @NonNull
  public final AppCompatButton btnXstream;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvDevicePin;

  @NonNull
  public final TextView tvManageInstructions;

  @NonNull
  public final TextView tvVirtualMac;

  /**
   * Only bind calls this, after all nine lookups have returned views; the arguments are stored as
   * given.
   */
  private DialogManagePlaylistBinding(@NonNull CardView rootView, @NonNull AppCompatButton btnM3U,
      @NonNull AppCompatButton btnOpenWebsite, @NonNull AppCompatButton btnSpeedClose,
      @NonNull AppCompatButton btnXstream, @NonNull ImageView ivQrCode,
      @NonNull TextView tvDeviceId, @NonNull TextView tvDevicePin,
      @NonNull TextView tvManageInstructions, @NonNull TextView tvVirtualMac) {
    this.rootView = rootView;
    this.btnM3U = btnM3U;
    this.btnOpenWebsite = btnOpenWebsite;
    this.btnSpeedClose = btnSpeedClose;
    this.btnXstream = btnXstream;
    this.ivQrCode = ivQrCode;
    this.tvDeviceId = tvDeviceId;
    this.tvDevicePin = tvDevicePin;
    this.tvManageInstructions = tvManageInstructions;
    this.tvVirtualMac = tvVirtualMac;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogManagePlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is attached nowhere and gets no container layout parameters; the
    // caller adds getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogManagePlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout parameters; attaching is done by addView below, which
    // throws on a null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_manage_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogManagePlaylistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this block to the error path, with id still holding the ID
    // that was not found.
    missingId: {
      // Lookups run in this order and stop at the first null, so if btnM3U and tvVirtualMac are
      // both absent, only btnM3U is reported.
      id = R.id.btnM3U;
      AppCompatButton btnM3U = ViewBindings.findChildViewById(rootView, id);
      if (btnM3U == null) {
        break missingId;
      }

      id = R.id.btnOpenWebsite;
      AppCompatButton btnOpenWebsite = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenWebsite == null) {
        break missingId;
      }

      id = R.id.btnSpeedClose;
      AppCompatButton btnSpeedClose = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedClose == null) {
        break missingId;
      }

      id = R.id.btnXstream;
      AppCompatButton btnXstream = ViewBindings.findChildViewById(rootView, id);
      if (btnXstream == null) {
        break missingId;
      }

      // findChildViewById is generic, so the declared ImageView type sets the cast; a view with
      // this ID but an unrelated class fails with a ClassCastException instead of the missing-view
      // error.
      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.tvDeviceId;
      TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      id = R.id.tvDevicePin;
      TextView tvDevicePin = ViewBindings.findChildViewById(rootView, id);
      if (tvDevicePin == null) {
        break missingId;
      }

      id = R.id.tvManageInstructions;
      TextView tvManageInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvManageInstructions == null) {
        break missingId;
      }

      id = R.id.tvVirtualMac;
      TextView tvVirtualMac = ViewBindings.findChildViewById(rootView, id);
      if (tvVirtualMac == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root that is not a CardView fails here with a
      // ClassCastException.
      return new DialogManagePlaylistBinding((CardView) rootView, btnM3U, btnOpenWebsite,
          btnSpeedClose, btnXstream, ivQrCode, tvDeviceId, tvDevicePin, tvManageInstructions,
          tvVirtualMac);
    }
    // getResourceName gives the readable name of the failed ID, which becomes the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
