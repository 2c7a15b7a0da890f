/*
 * Binds the three views of the item_epg_channel_row layout, a logo image and two text views under
 * a LinearLayout root, into final fields. inflate builds the layout and hands its root to bind.
 * bind finds each child by id in the fixed order logo, name, number and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ItemEpgChannelRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEpgChLogo;

  @NonNull
  public final TextView tvEpgChName;

  @NonNull
  public final TextView tvEpgChNum;

  private ItemEpgChannelRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEpgChLogo,
      @NonNull TextView tvEpgChName, @NonNull TextView tvEpgChNum) {
    this.rootView = rootView;
    this.ivEpgChLogo = ivEpgChLogo;
    this.tvEpgChName = tvEpgChName;
    this.tvEpgChNum = tvEpgChNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpgChannelRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpgChannelRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root layout params from parent
    // without adding it. The explicit addView then attaches only on request, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_epg_channel_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpgChannelRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If both the logo and the name are missing, this first check already leaves the block, so
      // only the logo id appears in the thrown message.
      id = R.id.ivEpgChLogo;
      ImageView ivEpgChLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivEpgChLogo == null) {
        break missingId;
      }

      id = R.id.tvEpgChName;
      TextView tvEpgChName = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgChName == null) {
        break missingId;
      }

      id = R.id.tvEpgChNum;
      TextView tvEpgChNum = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgChNum == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all children are found. A root of the wrong
      // type therefore fails here with ClassCastException rather than with a missing-id error.
      return new ItemEpgChannelRowBinding((LinearLayout) rootView, ivEpgChLogo, tvEpgChName,
          tvEpgChNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
