/*
 * Binds the voice search dialog layout: a FrameLayout root with a cancel button, status and result
 * text, three example text views, two image views (ivVoiceMaillon and vMaillonRing) and a plain
 * View field, vMicPulse. bind resolves all nine children before constructing the instance, so an
 * object exists only when every id is present. Every field and getRoot then return the same views
 * for the object's lifetime. Callers get an instance from inflate, which creates the layout and
 * delegates to bind, or from bind on an existing root.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class DialogVoiceSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnCancelVoice;

  @NonNull
  public final ImageView ivVoiceMaillon;

  @NonNull
  public final TextView tvExample1;

  @NonNull
  public final TextView tvExample2;

  @NonNull
  public final TextView tvExample3;

  @NonNull
  public final TextView tvVoiceResult;

  @NonNull
  public final TextView tvVoiceStatus;

  @NonNull
  public final ImageView vMaillonRing;

  /**
   * Typed only as View, so the layout may use any view class for this id. Nothing beyond View
   * methods is available through the field without a cast.
   */
  @NonNull
  public final View vMicPulse;

  private DialogVoiceSearchBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton btnCancelVoice, @NonNull ImageView ivVoiceMaillon,
      @NonNull TextView tvExample1, @NonNull TextView tvExample2, @NonNull TextView tvExample3,
      @NonNull TextView tvVoiceResult, @NonNull TextView tvVoiceStatus,
      @NonNull ImageView vMaillonRing, @NonNull View vMicPulse) {
    this.rootView = rootView;
    this.btnCancelVoice = btnCancelVoice;
    this.ivVoiceMaillon = ivVoiceMaillon;
    this.tvExample1 = tvExample1;
    this.tvExample2 = tvExample2;
    this.tvExample3 = tvExample3;
    this.tvVoiceResult = tvVoiceResult;
    this.tvVoiceStatus = tvVoiceStatus;
    this.vMaillonRing = vMaillonRing;
    this.vMicPulse = vMicPulse;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build layout parameters from. The root's
    // own layout attributes are therefore not turned into LayoutParams here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoiceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_voice_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceSearchBinding bind(@NonNull View rootView) {
    int id;
    // Nine lookups share one labeled block: each sets id, queries the root and breaks on null,
    // which leaves id at the first missing child. With tvExample2 absent, tvExample3 and the later
    // ids are never queried, and the message names tvExample2.
    missingId: {
      id = R.id.btnCancelVoice;
      AppCompatButton btnCancelVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelVoice == null) {
        break missingId;
      }

      id = R.id.ivVoiceMaillon;
      ImageView ivVoiceMaillon = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceMaillon == null) {
        break missingId;
      }

      id = R.id.tvExample1;
      TextView tvExample1 = ViewBindings.findChildViewById(rootView, id);
      if (tvExample1 == null) {
        break missingId;
      }

      id = R.id.tvExample2;
      TextView tvExample2 = ViewBindings.findChildViewById(rootView, id);
      if (tvExample2 == null) {
        break missingId;
      }

      id = R.id.tvExample3;
      TextView tvExample3 = ViewBindings.findChildViewById(rootView, id);
      if (tvExample3 == null) {
        break missingId;
      }

      id = R.id.tvVoiceResult;
      TextView tvVoiceResult = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceResult == null) {
        break missingId;
      }

      id = R.id.tvVoiceStatus;
      TextView tvVoiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceStatus == null) {
        break missingId;
      }

      id = R.id.vMaillonRing;
      ImageView vMaillonRing = ViewBindings.findChildViewById(rootView, id);
      if (vMaillonRing == null) {
        break missingId;
      }

      id = R.id.vMicPulse;
      View vMicPulse = ViewBindings.findChildViewById(rootView, id);
      if (vMicPulse == null) {
        break missingId;
      }

      // The FrameLayout cast is checked only here, after all children are found. A wrong root type
      // therefore surfaces as ClassCastException rather than the missing-view exception.
      return new DialogVoiceSearchBinding((FrameLayout) rootView, btnCancelVoice, ivVoiceMaillon,
          tvExample1, tvExample2, tvExample3, tvVoiceResult, tvVoiceStatus, vMaillonRing,
          vMicPulse);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
