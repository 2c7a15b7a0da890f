/*
 * Binds the update-available dialog: a CardView root holding title and notes text, "later" and
 * "now" buttons, and a progress row made of a LinearLayout, a ProgressBar and a progress text. All
 * seven children are looked up once in bind and kept as final fields, so code that drives the
 * dialog works through these references. Both inflate overloads end in bind, and bind can also be
 * called on a root the caller inflated itself.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class DialogUpdateAvailableBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatButton btnUpdateLater;

  @NonNull
  public final AppCompatButton btnUpdateNow;

  @NonNull
  public final LinearLayout llUpdateProgress;

  @NonNull
  public final ProgressBar pbUpdateDownload;

  @NonNull
  public final TextView tvUpdateNotes;

  @NonNull
  public final TextView tvUpdateProgress;

  @NonNull
  public final TextView tvUpdateTitle;

  private DialogUpdateAvailableBinding(@NonNull CardView rootView,
      @NonNull AppCompatButton btnUpdateLater, @NonNull AppCompatButton btnUpdateNow,
      @NonNull LinearLayout llUpdateProgress, @NonNull ProgressBar pbUpdateDownload,
      @NonNull TextView tvUpdateNotes, @NonNull TextView tvUpdateProgress,
      @NonNull TextView tvUpdateTitle) {
    this.rootView = rootView;
    this.btnUpdateLater = btnUpdateLater;
    this.btnUpdateNow = btnUpdateNow;
    this.llUpdateProgress = llUpdateProgress;
    this.pbUpdateDownload = pbUpdateDownload;
    this.tvUpdateNotes = tvUpdateNotes;
    this.tvUpdateProgress = tvUpdateProgress;
    this.tvUpdateTitle = tvUpdateTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateAvailableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, the root is added to parent after inflation, so parent must be
   * non-null in that case despite its annotation. With false, parent may be null and only affects
   * the layout parameters the root receives.
   */
  @NonNull
  public static DialogUpdateAvailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_update_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateAvailableBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. A layout missing both btnUpdateNow
    // and tvUpdateTitle reports only btnUpdateNow, because the block is left before tvUpdateTitle
    // is tried.
    missingId: {
      id = R.id.btnUpdateLater;
      AppCompatButton btnUpdateLater = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateLater == null) {
        break missingId;
      }

      id = R.id.btnUpdateNow;
      AppCompatButton btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNow == null) {
        break missingId;
      }

      id = R.id.llUpdateProgress;
      LinearLayout llUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (llUpdateProgress == null) {
        break missingId;
      }

      id = R.id.pbUpdateDownload;
      ProgressBar pbUpdateDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbUpdateDownload == null) {
        break missingId;
      }

      id = R.id.tvUpdateNotes;
      TextView tvUpdateNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateNotes == null) {
        break missingId;
      }

      id = R.id.tvUpdateProgress;
      TextView tvUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateProgress == null) {
        break missingId;
      }

      id = R.id.tvUpdateTitle;
      TextView tvUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateTitle == null) {
        break missingId;
      }

      // The CardView cast runs only after all seven children are found, so a root of the wrong
      // type surfaces as ClassCastException, not as the missing-view exception.
      return new DialogUpdateAvailableBinding((CardView) rootView, btnUpdateLater, btnUpdateNow,
          llUpdateProgress, pbUpdateDownload, tvUpdateNotes, tvUpdateProgress, tvUpdateTitle);
    }
    // The success path returns from inside the labeled block, so this code runs only after a
    // break, with id set to the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
