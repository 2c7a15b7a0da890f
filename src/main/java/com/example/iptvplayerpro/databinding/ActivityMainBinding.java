/*
 * Holds typed references to the views of the activity_main layout so callers avoid repeated id
 * lookups. Both inflate methods build the layout and pass its root to bind, which can also be
 * called on a view tree inflated elsewhere. bind resolves each view id in a fixed order and passes
 * the results to the private constructor. Most views are required, and the first missing one stops
 * bind with an exception that names its resource. llManagePlaylist, tvManagePlaylistMain and the
 * three total-count text views may be absent and are then stored as null. All fields are final, so
 * a binding never changes after bind returns it.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

/**
 * Every non-null field is guaranteed by bind's checks, so callers need no null tests except on the
 * fields marked Nullable.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The same View that was passed to bind, narrowed to ConstraintLayout; getRoot exposes it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardEpg;

  @NonNull
  public final CardView cardFavorites;

  @NonNull
  public final CardView cardLiveTv;

  @NonNull
  public final CardView cardManagePlaylist;

  @NonNull
  public final CardView cardMovies;

  @NonNull
  public final CardView cardSeries;

  @NonNull
  public final ImageView ivCurrentProfileAvatar;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final ImageView ivRgbToggle;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final ImageView ivSpeedTest;

  @NonNull
  public final ImageView ivVoiceSearch;

  @NonNull
  public final LinearLayout llBottomSection;

  @NonNull
  public final LinearLayout llChangeProfile;

  @NonNull
  public final LinearLayout llDashboardCards;

  @NonNull
  public final LinearLayout llHeader;

  /**
   * Null when the inflated layout has no view with this id, so callers must check it before use.
   */
  @Nullable
  public final LinearLayout llManagePlaylist;

  @NonNull
  public final TextView tvAccountStatus;

  @NonNull
  public final TextView tvAppStatus;

  @NonNull
  public final TextView tvExpDate;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvMainClock;

  @NonNull
  public final TextView tvMainFullDate;

  @NonNull
  public final TextView tvMainWeather;

  /**
   * Looked up like llManagePlaylist: bind stores null when the id is not present instead of
   * failing.
   */
  @Nullable
  public final TextView tvManagePlaylistMain;

  @NonNull
  public final TextView tvMaxConn;

  /**
   * This and the next two count views are optional; any of them may be null independently of the
   * others.
   */
  @Nullable
  public final TextView tvTotalLiveCount;

  @Nullable
  public final TextView tvTotalMoviesCount;

  @Nullable
  public final TextView tvTotalSeriesCount;

  @NonNull
  public final TextView tvWelcome;

  /**
   * Private, so bind is the only way to create an instance, which keeps the required fields
   * non-null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardEpg,
      @NonNull CardView cardFavorites, @NonNull CardView cardLiveTv,
      @NonNull CardView cardManagePlaylist, @NonNull CardView cardMovies,
      @NonNull CardView cardSeries, @NonNull ImageView ivCurrentProfileAvatar,
      @NonNull ImageView ivRefresh, @NonNull ImageView ivRgbToggle, @NonNull ImageView ivSettings,
      @NonNull ImageView ivSpeedTest, @NonNull ImageView ivVoiceSearch,
      @NonNull LinearLayout llBottomSection, @NonNull LinearLayout llChangeProfile,
      @NonNull LinearLayout llDashboardCards, @NonNull LinearLayout llHeader,
      @Nullable LinearLayout llManagePlaylist, @NonNull TextView tvAccountStatus,
      @NonNull TextView tvAppStatus, @NonNull TextView tvExpDate, @NonNull TextView tvLastUpdate,
      @NonNull TextView tvMainClock, @NonNull TextView tvMainFullDate,
      @NonNull TextView tvMainWeather, @Nullable TextView tvManagePlaylistMain,
      @NonNull TextView tvMaxConn, @Nullable TextView tvTotalLiveCount,
      @Nullable TextView tvTotalMoviesCount, @Nullable TextView tvTotalSeriesCount,
      @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.cardEpg = cardEpg;
    this.cardFavorites = cardFavorites;
    this.cardLiveTv = cardLiveTv;
    this.cardManagePlaylist = cardManagePlaylist;
    this.cardMovies = cardMovies;
    this.cardSeries = cardSeries;
    this.ivCurrentProfileAvatar = ivCurrentProfileAvatar;
    this.ivRefresh = ivRefresh;
    this.ivRgbToggle = ivRgbToggle;
    this.ivSettings = ivSettings;
    this.ivSpeedTest = ivSpeedTest;
    this.ivVoiceSearch = ivVoiceSearch;
    this.llBottomSection = llBottomSection;
    this.llChangeProfile = llChangeProfile;
    this.llDashboardCards = llDashboardCards;
    this.llHeader = llHeader;
    this.llManagePlaylist = llManagePlaylist;
    this.tvAccountStatus = tvAccountStatus;
    this.tvAppStatus = tvAppStatus;
    this.tvExpDate = tvExpDate;
    this.tvLastUpdate = tvLastUpdate;
    this.tvMainClock = tvMainClock;
    this.tvMainFullDate = tvMainFullDate;
    this.tvMainWeather = tvMainWeather;
    this.tvManagePlaylistMain = tvManagePlaylistMain;
    this.tvMaxConn = tvMaxConn;
    this.tvTotalLiveCount = tvTotalLiveCount;
    this.tvTotalMoviesCount = tvTotalMoviesCount;
    this.tvTotalSeriesCount = tvTotalSeriesCount;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent layout params and is not attached; the
   * caller must attach getRoot() itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value, because inflating with true would
    // return the parent instead. The parent, if given, still supplies layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // The caller must pass a non-null parent whenever attachToParent is true, otherwise addView is
    // called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a failed lookup it still names the missing
    // view for the error path below the block.
    int id;
    // Labeled block: any break skips the return and falls through to the exception, and reaching
    // the return means every required view was found.
    missingId: {
      // Required views are checked in this order, and only the first one missing is reported
      // because the block is left at that point.
      id = R.id.cardEpg;
      CardView cardEpg = ViewBindings.findChildViewById(rootView, id);
      if (cardEpg == null) {
        break missingId;
      }

      id = R.id.cardFavorites;
      CardView cardFavorites = ViewBindings.findChildViewById(rootView, id);
      if (cardFavorites == null) {
        break missingId;
      }

      id = R.id.cardLiveTv;
      CardView cardLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (cardLiveTv == null) {
        break missingId;
      }

      id = R.id.cardManagePlaylist;
      CardView cardManagePlaylist = ViewBindings.findChildViewById(rootView, id);
      if (cardManagePlaylist == null) {
        break missingId;
      }

      id = R.id.cardMovies;
      CardView cardMovies = ViewBindings.findChildViewById(rootView, id);
      if (cardMovies == null) {
        break missingId;
      }

      id = R.id.cardSeries;
      CardView cardSeries = ViewBindings.findChildViewById(rootView, id);
      if (cardSeries == null) {
        break missingId;
      }

      id = R.id.ivCurrentProfileAvatar;
      ImageView ivCurrentProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivCurrentProfileAvatar == null) {
        break missingId;
      }

      id = R.id.ivRefresh;
      ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.ivRgbToggle;
      ImageView ivRgbToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivRgbToggle == null) {
        break missingId;
      }

      id = R.id.ivSettings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.ivSpeedTest;
      ImageView ivSpeedTest = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeedTest == null) {
        break missingId;
      }

      id = R.id.ivVoiceSearch;
      ImageView ivVoiceSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceSearch == null) {
        break missingId;
      }

      id = R.id.llBottomSection;
      LinearLayout llBottomSection = ViewBindings.findChildViewById(rootView, id);
      if (llBottomSection == null) {
        break missingId;
      }

      id = R.id.llChangeProfile;
      LinearLayout llChangeProfile = ViewBindings.findChildViewById(rootView, id);
      if (llChangeProfile == null) {
        break missingId;
      }

      id = R.id.llDashboardCards;
      LinearLayout llDashboardCards = ViewBindings.findChildViewById(rootView, id);
      if (llDashboardCards == null) {
        break missingId;
      }

      id = R.id.llHeader;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      // Optional in some layout variants
      LinearLayout llManagePlaylist = ViewBindings.findChildViewById(rootView, R.id.llManagePlaylist);

      id = R.id.tvAccountStatus;
      TextView tvAccountStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountStatus == null) {
        break missingId;
      }

      id = R.id.tvAppStatus;
      TextView tvAppStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAppStatus == null) {
        break missingId;
      }

      id = R.id.tvExpDate;
      TextView tvExpDate = ViewBindings.findChildViewById(rootView, id);
      if (tvExpDate == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = R.id.tvMainClock;
      TextView tvMainClock = ViewBindings.findChildViewById(rootView, id);
      if (tvMainClock == null) {
        break missingId;
      }

      id = R.id.tvMainFullDate;
      TextView tvMainFullDate = ViewBindings.findChildViewById(rootView, id);
      if (tvMainFullDate == null) {
        break missingId;
      }

      id = R.id.tvMainWeather;
      TextView tvMainWeather = ViewBindings.findChildViewById(rootView, id);
      if (tvMainWeather == null) {
        break missingId;
      }

      // Optional lookup: it does not set id and has no break, so a null result is simply stored.
      TextView tvManagePlaylistMain = ViewBindings.findChildViewById(rootView, R.id.tvManagePlaylistMain);

      id = R.id.tvMaxConn;
      TextView tvMaxConn = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxConn == null) {
        break missingId;
      }

      // The three count lookups follow the same optional pattern, so none of them can trigger the
      // missing-view exception.
      TextView tvTotalLiveCount = ViewBindings.findChildViewById(rootView, R.id.tvTotalLiveCount);

      TextView tvTotalMoviesCount = ViewBindings.findChildViewById(rootView, R.id.tvTotalMoviesCount);

      TextView tvTotalSeriesCount = ViewBindings.findChildViewById(rootView, R.id.tvTotalSeriesCount);

      id = R.id.tvWelcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      // The cast requires the root view to be a ConstraintLayout; a layout with another root type
      // fails here with ClassCastException even if every child was found.
      return new ActivityMainBinding((ConstraintLayout) rootView, cardEpg, cardFavorites, cardLiveTv,
          cardManagePlaylist, cardMovies, cardSeries, ivCurrentProfileAvatar, ivRefresh, ivRgbToggle,
          ivSettings, ivSpeedTest, ivVoiceSearch, llBottomSection, llChangeProfile, llDashboardCards,
          llHeader, llManagePlaylist, tvAccountStatus, tvAppStatus, tvExpDate, tvLastUpdate,
          tvMainClock, tvMainFullDate, tvMainWeather, tvManagePlaylistMain, tvMaxConn,
          tvTotalLiveCount, tvTotalMoviesCount, tvTotalSeriesCount, tvWelcome);
    }
    // Example: if tvMaxConn is missing, id still equals R.id.tvMaxConn, and the message ends with
    // its full name in the form package:id/tvMaxConn.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
