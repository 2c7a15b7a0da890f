/*
 * Turns the activity_profile_selection layout into a typed holder for its root ConstraintLayout
 * and five child views. Callers either inflate the layout through one of the two inflate methods,
 * which both end in bind, or hand an already inflated view straight to bind. bind looks up each
 * view by id in a fixed order and throws on the first one it cannot find. Because of that, a
 * returned instance has a non-null reference in every field.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ActivityProfileSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnAddProfile;

  @NonNull
  public final CheckBox cbAutoLogin;

  @NonNull
  public final RecyclerView rvProfiles;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private ActivityProfileSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnAddProfile, @NonNull CheckBox cbAutoLogin,
      @NonNull RecyclerView rvProfiles, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAddProfile = btnAddProfile;
    this.cbAutoLogin = cbAutoLogin;
    this.rvProfiles = rvProfiles;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent even though it never attaches here, so the inflater can build layout params
    // for root from it. Attaching, when asked, is done by hand on the next lines.
    View root = inflater.inflate(R.layout.activity_profile_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileSelectionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step writes its id into id before the lookup, so a break leaves id naming the missing
    // view. For example, if tvSubtitle is absent, the first three lookups pass and id holds
    // R.id.tvSubtitle at the break.
    missingId: {
      id = R.id.btnAddProfile;
      AppCompatButton btnAddProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnAddProfile == null) {
        break missingId;
      }

      id = R.id.cbAutoLogin;
      CheckBox cbAutoLogin = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoLogin == null) {
        break missingId;
      }

      id = R.id.rvProfiles;
      RecyclerView rvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (rvProfiles == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when all
      // five children were found.
      return new ActivityProfileSelectionBinding((ConstraintLayout) rootView, btnAddProfile,
          cbAutoLogin, rvProfiles, tvSubtitle, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message names
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
