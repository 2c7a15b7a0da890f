/*
 * Binds the eleven views of the activity_network_diagnostic layout to typed fields, all of them
 * required, so no field of the binding is ever null. Either inflate method creates the layout and
 * calls bind on its root. bind resolves each id in a fixed order and builds the binding through
 * the private constructor. The first id it cannot find stops it with an exception naming that
 * resource.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ActivityNetworkDiagnosticBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnRunDiag;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivResultIcon;

  @NonNull
  public final LinearLayout llResultContainer;

  /**
   * A Material CircularProgressIndicator; the layout must declare this type or a subclass at this
   * id, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircularProgressIndicator progressSpeed;

  @NonNull
  public final TextView tvIpAddress;

  @NonNull
  public final TextView tvJitter;

  @NonNull
  public final TextView tvPing;

  @NonNull
  public final TextView tvResultNote;

  @NonNull
  public final TextView tvResultRating;

  @NonNull
  public final TextView tvSpeedValue;

  /**
   * Reachable only through bind, which has already checked every argument for null.
   */
  private ActivityNetworkDiagnosticBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnRunDiag, @NonNull ImageView ivBack, @NonNull ImageView ivResultIcon,
      @NonNull LinearLayout llResultContainer, @NonNull CircularProgressIndicator progressSpeed,
      @NonNull TextView tvIpAddress, @NonNull TextView tvJitter, @NonNull TextView tvPing,
      @NonNull TextView tvResultNote, @NonNull TextView tvResultRating,
      @NonNull TextView tvSpeedValue) {
    this.rootView = rootView;
    this.btnRunDiag = btnRunDiag;
    this.ivBack = ivBack;
    this.ivResultIcon = ivResultIcon;
    this.llResultContainer = llResultContainer;
    this.progressSpeed = progressSpeed;
    this.tvIpAddress = tvIpAddress;
    this.tvJitter = tvJitter;
    this.tvPing = tvPing;
    this.tvResultNote = tvResultNote;
    this.tvResultRating = tvResultRating;
    this.tvSpeedValue = tvSpeedValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkDiagnosticBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkDiagnosticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout root as the returned view; the parent only contributes layout params.
    View root = inflater.inflate(R.layout.activity_network_diagnostic, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkDiagnosticBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; a break leaves it set to the missing view's id for the
    // message after the block.
    missingId: {
      id = R.id.btnRunDiag;
      Button btnRunDiag = ViewBindings.findChildViewById(rootView, id);
      if (btnRunDiag == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivResultIcon;
      ImageView ivResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivResultIcon == null) {
        break missingId;
      }

      id = R.id.llResultContainer;
      LinearLayout llResultContainer = ViewBindings.findChildViewById(rootView, id);
      if (llResultContainer == null) {
        break missingId;
      }

      // The generic lookup casts to the declared type here, so a view of another class at this id
      // fails with ClassCastException rather than null.
      id = R.id.progressSpeed;
      CircularProgressIndicator progressSpeed = ViewBindings.findChildViewById(rootView, id);
      if (progressSpeed == null) {
        break missingId;
      }

      id = R.id.tvIpAddress;
      TextView tvIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvIpAddress == null) {
        break missingId;
      }

      id = R.id.tvJitter;
      TextView tvJitter = ViewBindings.findChildViewById(rootView, id);
      if (tvJitter == null) {
        break missingId;
      }

      id = R.id.tvPing;
      TextView tvPing = ViewBindings.findChildViewById(rootView, id);
      if (tvPing == null) {
        break missingId;
      }

      id = R.id.tvResultNote;
      TextView tvResultNote = ViewBindings.findChildViewById(rootView, id);
      if (tvResultNote == null) {
        break missingId;
      }

      id = R.id.tvResultRating;
      TextView tvResultRating = ViewBindings.findChildViewById(rootView, id);
      if (tvResultRating == null) {
        break missingId;
      }

      id = R.id.tvSpeedValue;
      TextView tvSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedValue == null) {
        break missingId;
      }

      // The root view itself must be a ConstraintLayout for this cast to succeed.
      return new ActivityNetworkDiagnosticBinding((ConstraintLayout) rootView, btnRunDiag, ivBack,
          ivResultIcon, llResultContainer, progressSpeed, tvIpAddress, tvJitter, tvPing,
          tvResultNote, tvResultRating, tvSpeedValue);
    }
    // Example: if tvJitter is missing, the lookups before it succeed, id equals R.id.tvJitter, and
    // the thrown message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
