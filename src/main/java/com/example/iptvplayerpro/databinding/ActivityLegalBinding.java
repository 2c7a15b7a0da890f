/*
 * Gives typed, non-null access to the five views of the activity_legal layout, so callers do not
 * have to look them up by id each time. Both inflate overloads build the view tree and pass it to
 * bind. bind looks up each required child and returns a binding only when all of them are found.
 * If any is missing, it throws an exception that names the first missing id. getRoot returns the
 * ConstraintLayout that bind was given.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ActivityLegalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivLegalBack;

  @NonNull
  public final LinearLayout llLegalHeader;

  @NonNull
  public final ProgressBar pbLegalLoading;

  @NonNull
  public final TextView tvLegalTitle;

  @NonNull
  public final WebView webViewLegal;

  /**
   * The constructor is private, so every instance comes from bind, which has already checked every
   * argument for null.
   */
  private ActivityLegalBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivLegalBack,
      @NonNull LinearLayout llLegalHeader, @NonNull ProgressBar pbLegalLoading,
      @NonNull TextView tvLegalTitle, @NonNull WebView webViewLegal) {
    this.rootView = rootView;
    this.ivLegalBack = ivLegalBack;
    this.llLegalHeader = llLegalHeader;
    this.pbLegalLoading = pbLegalLoading;
    this.tvLegalTitle = tvLegalTitle;
    this.webViewLegal = webViewLegal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLegalBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root view from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use parent's layout params without attaching the
    // view. The attach, if asked for, happens below, and it needs a non-null parent because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_legal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLegalBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return. When several views
    // are missing, the order of the checks decides which id is reported.
    missingId: {
      id = R.id.ivLegalBack;
      ImageView ivLegalBack = ViewBindings.findChildViewById(rootView, id);
      if (ivLegalBack == null) {
        break missingId;
      }

      id = R.id.llLegalHeader;
      LinearLayout llLegalHeader = ViewBindings.findChildViewById(rootView, id);
      if (llLegalHeader == null) {
        break missingId;
      }

      id = R.id.pbLegalLoading;
      ProgressBar pbLegalLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLegalLoading == null) {
        break missingId;
      }

      id = R.id.tvLegalTitle;
      TextView tvLegalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLegalTitle == null) {
        break missingId;
      }

      id = R.id.webViewLegal;
      WebView webViewLegal = ViewBindings.findChildViewById(rootView, id);
      if (webViewLegal == null) {
        break missingId;
      }

      // The cast expects the root passed in to be a ConstraintLayout. Any other view type throws
      // ClassCastException here.
      return new ActivityLegalBinding((ConstraintLayout) rootView, ivLegalBack, llLegalHeader,
          pbLegalLoading, tvLegalTitle, webViewLegal);
    }
    // Turns the numeric id into its resource name, so the message shows a readable id such as
    // package:id/webViewLegal instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
