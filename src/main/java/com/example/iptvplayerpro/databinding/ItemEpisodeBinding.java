/*
 * Gives typed access to the item_episode layout: a CardView root with a cover image and two text
 * views. Either inflate overload creates the view tree and delegates to bind, the single place
 * where the ids are resolved. bind checks the cover, the title, then the season/episode text in
 * that order and throws a NullPointerException naming the first absent view. A returned binding
 * therefore has all three child fields set.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ItemEpisodeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivEpisodeCover;

  @NonNull
  public final TextView tvEpisodeTitle;

  @NonNull
  public final TextView tvSeasonEpisode;

  private ItemEpisodeBinding(@NonNull CardView rootView, @NonNull ImageView ivEpisodeCover,
      @NonNull TextView tvEpisodeTitle, @NonNull TextView tvSeasonEpisode) {
    this.rootView = rootView;
    this.ivEpisodeCover = ivEpisodeCover;
    this.tvEpisodeTitle = tvEpisodeTitle;
    this.tvSeasonEpisode = tvSeasonEpisode;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is built without a parent and left
    // detached, so the caller adds it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching is asked for, because addView below does the
    // attaching. The parent still supplies layout params, and it must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivEpisodeCover;
      ImageView ivEpisodeCover = ViewBindings.findChildViewById(rootView, id);
      if (ivEpisodeCover == null) {
        break missingId;
      }

      id = R.id.tvEpisodeTitle;
      TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeTitle == null) {
        break missingId;
      }

      id = R.id.tvSeasonEpisode;
      TextView tvSeasonEpisode = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonEpisode == null) {
        break missingId;
      }

      // The CardView cast comes last, so a root of another type fails only after every child has
      // been found.
      return new ItemEpisodeBinding((CardView) rootView, ivEpisodeCover, tvEpisodeTitle,
          tvSeasonEpisode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
