/*
 * Inflates or binds the layout shown when premium is activated: a LinearLayout root with an OK
 * button, a title and a description text. The no-parent inflate forwards to the three-argument
 * form with a null parent and no attaching, which hands the inflated root to bind. bind is the
 * single place that resolves children and builds the instance, so getRoot and the three fields
 * stay fixed for the binding's lifetime.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class DialogPremiumActivatedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnPremiumOk;

  @NonNull
  public final TextView tvPremiumDesc;

  @NonNull
  public final TextView tvPremiumTitle;

  private DialogPremiumActivatedBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnPremiumOk, @NonNull TextView tvPremiumDesc,
      @NonNull TextView tvPremiumTitle) {
    this.rootView = rootView;
    this.btnPremiumOk = btnPremiumOk;
    this.tvPremiumDesc = tvPremiumDesc;
    this.tvPremiumTitle = tvPremiumTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPremiumActivatedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPremiumActivatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_premium_activated, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPremiumActivatedBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so when a lookup returns null and the labeled block is
    // left, id still names the absent view. For example, if only tvPremiumDesc is missing, the
    // exception names that resource.
    missingId: {
      id = R.id.btnPremiumOk;
      AppCompatButton btnPremiumOk = ViewBindings.findChildViewById(rootView, id);
      if (btnPremiumOk == null) {
        break missingId;
      }

      id = R.id.tvPremiumDesc;
      TextView tvPremiumDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPremiumDesc == null) {
        break missingId;
      }

      id = R.id.tvPremiumTitle;
      TextView tvPremiumTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPremiumTitle == null) {
        break missingId;
      }

      return new DialogPremiumActivatedBinding((LinearLayout) rootView, btnPremiumOk, tvPremiumDesc,
          tvPremiumTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
