/*
 * Binds R.layout.activity_language_selection to typed fields: inflate builds the view tree, bind
 * checks each required child ID in declaration order, and the private constructor runs only once
 * all six child views are present under a ConstraintLayout root.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ActivityLanguageSelectionBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

/**
 * Typed as FrameLayout, not a button class, so the layout element with this ID must be a
 * FrameLayout or a subclass for the assignment in bind to succeed.
 */
@NonNull
public final FrameLayout btnEnglish;

@NonNull
public final FrameLayout btnFrench;

@NonNull
public final FrameLayout btnGerman;

@NonNull
public final FrameLayout btnPortuguese;

@NonNull
public final FrameLayout btnSpanish;

@NonNull
public final TextView tvSelectLanguage;

/**
 * Only bind calls this, after confirming that each of the six child views exists.
 */
private ActivityLanguageSelectionBinding(@NonNull ConstraintLayout rootView,
    @NonNull FrameLayout btnEnglish, @NonNull FrameLayout btnFrench,
    @NonNull FrameLayout btnGerman, @NonNull FrameLayout btnPortuguese,
    @NonNull FrameLayout btnSpanish, @NonNull TextView tvSelectLanguage) {
  this.rootView = rootView;
  this.btnEnglish = btnEnglish;
  this.btnFrench = btnFrench;
  this.btnGerman = btnGerman;
  this.btnPortuguese = btnPortuguese;
  this.btnSpanish = btnSpanish;
  this.tvSelectLanguage = tvSelectLanguage;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityLanguageSelectionBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityLanguageSelectionBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflating with attachToRoot false returns the layout root itself; a given parent only supplies
  // layout params until the manual addView below.
  View root = inflater.inflate(R.layout.activity_language_selection, parent, false);
  // A true attachToParent requires a non-null parent, since attachment is done by calling addView
  // on it directly.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityLanguageSelectionBinding bind(@NonNull View rootView) {
  // Each required child view is looked up in turn; the first missing ID is reported.
  int id;
  // A break leaves id set to the first absent view's ID, for example R.id.btnFrench if btnEnglish
  // exists but btnFrench does not; success returns from inside the block.
  missingId: {
    id = R.id.btnEnglish;
    FrameLayout btnEnglish = ViewBindings.findChildViewById(rootView, id);
    if (btnEnglish == null) {
      break missingId;
    }

    id = R.id.btnFrench;
    FrameLayout btnFrench = ViewBindings.findChildViewById(rootView, id);
    if (btnFrench == null) {
      break missingId;
    }

    id = R.id.btnGerman;
    FrameLayout btnGerman = ViewBindings.findChildViewById(rootView, id);
    if (btnGerman == null) {
      break missingId;
    }

    id = R.id.btnPortuguese;
    FrameLayout btnPortuguese = ViewBindings.findChildViewById(rootView, id);
    if (btnPortuguese == null) {
      break missingId;
    }

    id = R.id.btnSpanish;
    FrameLayout btnSpanish = ViewBindings.findChildViewById(rootView, id);
    if (btnSpanish == null) {
      break missingId;
    }

    id = R.id.tvSelectLanguage;
    TextView tvSelectLanguage = ViewBindings.findChildViewById(rootView, id);
    if (tvSelectLanguage == null) {
      break missingId;
    }

    // Reached only when all six lookups succeeded; the ConstraintLayout cast is the final check
    // and throws ClassCastException for any other root type.
    return new ActivityLanguageSelectionBinding((ConstraintLayout) rootView, btnEnglish, btnFrench,
        btnGerman, btnPortuguese, btnSpanish, tvSelectLanguage);
  }
  // Converts the numeric id into a package:id/entry resource name for the exception message.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
