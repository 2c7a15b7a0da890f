/*
 * Wraps the activity_settings layout, giving typed access to its ConstraintLayout root and 31
 * child views. These are ivBack, sixteen LinearLayout rows, seven SwitchMaterial toggles, six
 * TextViews and one plain View. Both inflate overloads inflate the layout and pass the result to
 * bind, which is also the entry point for a view that is already inflated. bind fills one local
 * per view in a fixed order and builds the instance only if every lookup succeeds. Otherwise it
 * reports the first id it failed to find, so every public field of a returned binding is non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, whose return type is narrowed to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  /**
   * The sixteen LinearLayout fields from here to llSpeedTest are declared, passed and looked up in
   * the same order.
   */
  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llCheckUpdate;

  @NonNull
  public final LinearLayout llClearCacheEpg;

  @NonNull
  public final LinearLayout llClearCacheImages;

  @NonNull
  public final LinearLayout llContact;

  @NonNull
  public final LinearLayout llDeinterlace;

  @NonNull
  public final LinearLayout llHwDecoder;

  @NonNull
  public final LinearLayout llLanguage;

  @NonNull
  public final LinearLayout llManagePlaylist;

  @NonNull
  public final LinearLayout llResumeLast;

  @NonNull
  public final LinearLayout llRgbSpeed;

  @NonNull
  public final LinearLayout llRgbStyle;

  @NonNull
  public final LinearLayout llRgbThickness;

  @NonNull
  public final LinearLayout llSetPin;

  @NonNull
  public final LinearLayout llSettingsHeader;

  @NonNull
  public final LinearLayout llSpeedTest;

  /**
   * Typed as SwitchMaterial. If the view under this id in the layout is another class, the
   * assignment in bind throws ClassCastException instead of taking the missing-view path.
   */
  @NonNull
  public final SwitchMaterial switchAdis;

  @NonNull
  public final SwitchMaterial switchAutoLiveTv;

  @NonNull
  public final SwitchMaterial switchDeinterlace;

  @NonNull
  public final SwitchMaterial switchHwDecoder;

  @NonNull
  public final SwitchMaterial switchResumeLastChannel;

  @NonNull
  public final SwitchMaterial switchRgbBorder;

  @NonNull
  public final SwitchMaterial switchTimeFormat;

  /**
   * The six TextView fields follow the switches; any TextView subclass under these ids is
   * accepted.
   */
  @NonNull
  public final TextView tvLanguageValue;

  @NonNull
  public final TextView tvManagePlaylistTip;

  @NonNull
  public final TextView tvPinText;

  @NonNull
  public final TextView tvRgbSpeedValue;

  @NonNull
  public final TextView tvRgbStyleValue;

  @NonNull
  public final TextView tvRgbThicknessValue;

  /**
   * Declared as plain View, so whatever view class sits under this id is accepted without a cast
   * failure.
   */
  @NonNull
  public final View vHeaderDivider;

  /**
   * Private, so bind is the only way to build an instance. All arguments are positional. Swapping
   * two of the same type, such as two LinearLayouts, would still compile but would store each view
   * in the other's field.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
      @NonNull LinearLayout llAbout, @NonNull LinearLayout llCheckUpdate,
      @NonNull LinearLayout llClearCacheEpg, @NonNull LinearLayout llClearCacheImages,
      @NonNull LinearLayout llContact, @NonNull LinearLayout llDeinterlace,
      @NonNull LinearLayout llHwDecoder, @NonNull LinearLayout llLanguage,
      @NonNull LinearLayout llManagePlaylist, @NonNull LinearLayout llResumeLast,
      @NonNull LinearLayout llRgbSpeed, @NonNull LinearLayout llRgbStyle,
      @NonNull LinearLayout llRgbThickness, @NonNull LinearLayout llSetPin,
      @NonNull LinearLayout llSettingsHeader, @NonNull LinearLayout llSpeedTest,
      @NonNull SwitchMaterial switchAdis, @NonNull SwitchMaterial switchAutoLiveTv,
      @NonNull SwitchMaterial switchDeinterlace, @NonNull SwitchMaterial switchHwDecoder,
      @NonNull SwitchMaterial switchResumeLastChannel, @NonNull SwitchMaterial switchRgbBorder,
      @NonNull SwitchMaterial switchTimeFormat, @NonNull TextView tvLanguageValue,
      @NonNull TextView tvManagePlaylistTip, @NonNull TextView tvPinText,
      @NonNull TextView tvRgbSpeedValue, @NonNull TextView tvRgbStyleValue,
      @NonNull TextView tvRgbThicknessValue, @NonNull View vHeaderDivider) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llAbout = llAbout;
    this.llCheckUpdate = llCheckUpdate;
    this.llClearCacheEpg = llClearCacheEpg;
    this.llClearCacheImages = llClearCacheImages;
    this.llContact = llContact;
    this.llDeinterlace = llDeinterlace;
    this.llHwDecoder = llHwDecoder;
    this.llLanguage = llLanguage;
    this.llManagePlaylist = llManagePlaylist;
    this.llResumeLast = llResumeLast;
    this.llRgbSpeed = llRgbSpeed;
    this.llRgbStyle = llRgbStyle;
    this.llRgbThickness = llRgbThickness;
    this.llSetPin = llSetPin;
    this.llSettingsHeader = llSettingsHeader;
    this.llSpeedTest = llSpeedTest;
    this.switchAdis = switchAdis;
    this.switchAutoLiveTv = switchAutoLiveTv;
    this.switchDeinterlace = switchDeinterlace;
    this.switchHwDecoder = switchHwDecoder;
    this.switchResumeLastChannel = switchResumeLastChannel;
    this.switchRgbBorder = switchRgbBorder;
    this.switchTimeFormat = switchTimeFormat;
    this.tvLanguageValue = tvLanguageValue;
    this.tvManagePlaylistTip = tvManagePlaylistTip;
    this.tvPinText = tvPinText;
    this.tvRgbSpeedValue = tvRgbSpeedValue;
    this.tvRgbStyleValue = tvRgbStyleValue;
    this.tvRgbThicknessValue = tvRgbThicknessValue;
    this.vHeaderDivider = vHeaderDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that bind received; no new view is created.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root's layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, but still passes parent so the inflater can derive
    // layout params for root from it. Attaching happens by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below. Because id
    // is updated before each lookup, it always names the view that failed. For example, if
    // llContact and switchAdis are both absent, the sixth lookup breaks with R.id.llContact and
    // switchAdis is never checked. Only after llContact is restored would a later bind report
    // switchAdis.
    missingId: {
      id = R.id.ivBack;
      // findChildViewById searches beneath rootView. The returned type is taken from the
      // assignment target, so a mismatched view class fails with ClassCastException here.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.llAbout;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.llCheckUpdate;
      LinearLayout llCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llCheckUpdate == null) {
        break missingId;
      }

      id = R.id.llClearCacheEpg;
      LinearLayout llClearCacheEpg = ViewBindings.findChildViewById(rootView, id);
      if (llClearCacheEpg == null) {
        break missingId;
      }

      id = R.id.llClearCacheImages;
      LinearLayout llClearCacheImages = ViewBindings.findChildViewById(rootView, id);
      if (llClearCacheImages == null) {
        break missingId;
      }

      id = R.id.llContact;
      LinearLayout llContact = ViewBindings.findChildViewById(rootView, id);
      if (llContact == null) {
        break missingId;
      }

      id = R.id.llDeinterlace;
      LinearLayout llDeinterlace = ViewBindings.findChildViewById(rootView, id);
      if (llDeinterlace == null) {
        break missingId;
      }

      id = R.id.llHwDecoder;
      LinearLayout llHwDecoder = ViewBindings.findChildViewById(rootView, id);
      if (llHwDecoder == null) {
        break missingId;
      }

      id = R.id.llLanguage;
      LinearLayout llLanguage = ViewBindings.findChildViewById(rootView, id);
      if (llLanguage == null) {
        break missingId;
      }

      id = R.id.llManagePlaylist;
      LinearLayout llManagePlaylist = ViewBindings.findChildViewById(rootView, id);
      if (llManagePlaylist == null) {
        break missingId;
      }

      // Lookups continue in the same order as the constructor parameters. A reorder here changes
      // only which missing id gets reported first, not the result when all views exist.
      id = R.id.llResumeLast;
      LinearLayout llResumeLast = ViewBindings.findChildViewById(rootView, id);
      if (llResumeLast == null) {
        break missingId;
      }

      id = R.id.llRgbSpeed;
      LinearLayout llRgbSpeed = ViewBindings.findChildViewById(rootView, id);
      if (llRgbSpeed == null) {
        break missingId;
      }

      id = R.id.llRgbStyle;
      LinearLayout llRgbStyle = ViewBindings.findChildViewById(rootView, id);
      if (llRgbStyle == null) {
        break missingId;
      }

      id = R.id.llRgbThickness;
      LinearLayout llRgbThickness = ViewBindings.findChildViewById(rootView, id);
      if (llRgbThickness == null) {
        break missingId;
      }

      id = R.id.llSetPin;
      LinearLayout llSetPin = ViewBindings.findChildViewById(rootView, id);
      if (llSetPin == null) {
        break missingId;
      }

      id = R.id.llSettingsHeader;
      LinearLayout llSettingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (llSettingsHeader == null) {
        break missingId;
      }

      id = R.id.llSpeedTest;
      LinearLayout llSpeedTest = ViewBindings.findChildViewById(rootView, id);
      if (llSpeedTest == null) {
        break missingId;
      }

      // From here the targets change from LinearLayout to SwitchMaterial. A view of another class
      // under one of these ids fails the cast rather than reaching the break.
      id = R.id.switchAdis;
      SwitchMaterial switchAdis = ViewBindings.findChildViewById(rootView, id);
      if (switchAdis == null) {
        break missingId;
      }

      id = R.id.switchAutoLiveTv;
      SwitchMaterial switchAutoLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoLiveTv == null) {
        break missingId;
      }

      id = R.id.switchDeinterlace;
      SwitchMaterial switchDeinterlace = ViewBindings.findChildViewById(rootView, id);
      if (switchDeinterlace == null) {
        break missingId;
      }

      id = R.id.switchHwDecoder;
      SwitchMaterial switchHwDecoder = ViewBindings.findChildViewById(rootView, id);
      if (switchHwDecoder == null) {
        break missingId;
      }

      id = R.id.switchResumeLastChannel;
      SwitchMaterial switchResumeLastChannel = ViewBindings.findChildViewById(rootView, id);
      if (switchResumeLastChannel == null) {
        break missingId;
      }

      id = R.id.switchRgbBorder;
      SwitchMaterial switchRgbBorder = ViewBindings.findChildViewById(rootView, id);
      if (switchRgbBorder == null) {
        break missingId;
      }

      id = R.id.switchTimeFormat;
      SwitchMaterial switchTimeFormat = ViewBindings.findChildViewById(rootView, id);
      if (switchTimeFormat == null) {
        break missingId;
      }

      // The TextView lookups start here; after them only vHeaderDivider remains.
      id = R.id.tvLanguageValue;
      TextView tvLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageValue == null) {
        break missingId;
      }

      id = R.id.tvManagePlaylistTip;
      TextView tvManagePlaylistTip = ViewBindings.findChildViewById(rootView, id);
      if (tvManagePlaylistTip == null) {
        break missingId;
      }

      id = R.id.tvPinText;
      TextView tvPinText = ViewBindings.findChildViewById(rootView, id);
      if (tvPinText == null) {
        break missingId;
      }

      id = R.id.tvRgbSpeedValue;
      TextView tvRgbSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRgbSpeedValue == null) {
        break missingId;
      }

      id = R.id.tvRgbStyleValue;
      TextView tvRgbStyleValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRgbStyleValue == null) {
        break missingId;
      }

      id = R.id.tvRgbThicknessValue;
      TextView tvRgbThicknessValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRgbThicknessValue == null) {
        break missingId;
      }

      // Last lookup; once it passes, all 31 locals are non-null and the constructor below can run.
      id = R.id.vHeaderDivider;
      View vHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (vHeaderDivider == null) {
        break missingId;
      }

      // Casting rootView to ConstraintLayout throws ClassCastException if the root is some other
      // class, even after every child was found.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, ivBack, llAbout,
          llCheckUpdate, llClearCacheEpg, llClearCacheImages, llContact, llDeinterlace, llHwDecoder,
          llLanguage, llManagePlaylist, llResumeLast, llRgbSpeed, llRgbStyle, llRgbThickness,
          llSetPin, llSettingsHeader, llSpeedTest, switchAdis, switchAutoLiveTv, switchDeinterlace,
          switchHwDecoder, switchResumeLastChannel, switchRgbBorder, switchTimeFormat,
          tvLanguageValue, tvManagePlaylistTip, tvPinText, tvRgbSpeedValue, tvRgbStyleValue,
          tvRgbThicknessValue, vHeaderDivider);
    }
    // Converts the int id saved at the break into its package:type/name resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as a NullPointerException whose message carries the resource name, not
    // as a checked exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
