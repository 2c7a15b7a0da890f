/*
 * Gives typed access to the views of the activity_login layout: four buttons, four text fields, a
 * radio group with three radio buttons, three containers, a QR image view and several text views.
 * inflate builds the tree and passes it to bind. bind checks each required view in a fixed order
 * and fails fast with the first missing id. Only tvLoginVirtualMac may be absent, and its field
 * then stays null. Callers must null-check that one field, while every other field is guaranteed
 * to be set once a binding is returned. getRoot exposes the ScrollView at the top of the layout.
 */
package com.example.iptvplayerpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.iptvplayerpro.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton btnBackDevice;

  @NonNull
  public final AppCompatButton btnLogin;

  @NonNull
  public final AppCompatButton btnManagePlaylistMobile;

  @NonNull
  public final AppCompatButton btnOpenWebPortal;

  @NonNull
  public final EditText etNameXtream;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etServerUrl;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final ImageView ivLoginQrCode;

  @NonNull
  public final LinearLayout llManagePlaylistMobile;

  @NonNull
  public final LinearLayout llManualForm;

  @NonNull
  public final LinearLayout llWebPortal;

  @NonNull
  public final RadioButton rbM3u;

  @NonNull
  public final RadioButton rbWebPortal;

  @NonNull
  public final RadioButton rbXtream;

  @NonNull
  public final RadioGroup rgLoginType;

  @NonNull
  public final TextView tvLoginDeviceId;

  @NonNull
  public final TextView tvLoginDevicePin;

  @NonNull
  public final TextView tvLoginStatusBox;

  /**
   * Unlike every other field, this one may be null, because bind accepts its absence instead of
   * throwing. Check it before use on any layout variant.
   */
  @Nullable
  public final TextView tvLoginVirtualMac;

  @NonNull
  public final TextView tvScanInstruction;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWebPortalDesc;

  /**
   * The constructor is private, so instances come only from bind. Every argument marked NonNull
   * here has already passed a null check. The one Nullable argument is stored exactly as found.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton btnBackDevice, @NonNull AppCompatButton btnLogin,
      @NonNull AppCompatButton btnManagePlaylistMobile,
      @NonNull AppCompatButton btnOpenWebPortal, @NonNull EditText etNameXtream,
      @NonNull EditText etPassword, @NonNull EditText etServerUrl, @NonNull EditText etUsername,
      @NonNull ImageView ivLoginQrCode, @NonNull LinearLayout llManagePlaylistMobile,
      @NonNull LinearLayout llManualForm, @NonNull LinearLayout llWebPortal,
      @NonNull RadioButton rbM3u, @NonNull RadioButton rbWebPortal, @NonNull RadioButton rbXtream,
      @NonNull RadioGroup rgLoginType, @NonNull TextView tvLoginDeviceId,
      @NonNull TextView tvLoginDevicePin, @NonNull TextView tvLoginStatusBox,
      @Nullable TextView tvLoginVirtualMac, @NonNull TextView tvScanInstruction,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle, @NonNull TextView tvWebPortalDesc) {
    this.rootView = rootView;
    this.btnBackDevice = btnBackDevice;
    this.btnLogin = btnLogin;
    this.btnManagePlaylistMobile = btnManagePlaylistMobile;
    this.btnOpenWebPortal = btnOpenWebPortal;
    this.etNameXtream = etNameXtream;
    this.etPassword = etPassword;
    this.etServerUrl = etServerUrl;
    this.etUsername = etUsername;
    this.ivLoginQrCode = ivLoginQrCode;
    this.llManagePlaylistMobile = llManagePlaylistMobile;
    this.llManualForm = llManualForm;
    this.llWebPortal = llWebPortal;
    this.rbM3u = rbM3u;
    this.rbWebPortal = rbWebPortal;
    this.rbXtream = rbXtream;
    this.rgLoginType = rgLoginType;
    this.tvLoginDeviceId = tvLoginDeviceId;
    this.tvLoginDevicePin = tvLoginDevicePin;
    this.tvLoginStatusBox = tvLoginStatusBox;
    this.tvLoginVirtualMac = tvLoginVirtualMac;
    this.tvScanInstruction = tvScanInstruction;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.tvWebPortalDesc = tvWebPortalDesc;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root view gets no layout params that come from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only so it can build suitable layout params; false stops it
    // from attaching. The attach is done explicitly below and needs a non-null parent, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflating and attaching both happen before bind. A missing view therefore throws only after
    // the root may already have been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Every required lookup sets id first and then breaks out of this block on null. This skips
    // the return and falls through to the error path with id still pointing at the missing view.
    missingId: {
      // The lookups run in the order of the constructor's parameters. For example, if btnLogin and
      // tvTitle are both missing, btnLogin is reported because it is checked first.
      id = R.id.btnBackDevice;
      AppCompatButton btnBackDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnBackDevice == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      AppCompatButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnManagePlaylistMobile;
      AppCompatButton btnManagePlaylistMobile = ViewBindings.findChildViewById(rootView, id);
      if (btnManagePlaylistMobile == null) {
        break missingId;
      }

      id = R.id.btnOpenWebPortal;
      AppCompatButton btnOpenWebPortal = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenWebPortal == null) {
        break missingId;
      }

      // The text fields are checked next. A layout that lacks any one of them cannot produce a
      // binding.
      id = R.id.etNameXtream;
      EditText etNameXtream = ViewBindings.findChildViewById(rootView, id);
      if (etNameXtream == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etServerUrl;
      EditText etServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (etServerUrl == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.ivLoginQrCode;
      ImageView ivLoginQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginQrCode == null) {
        break missingId;
      }

      id = R.id.llManagePlaylistMobile;
      LinearLayout llManagePlaylistMobile = ViewBindings.findChildViewById(rootView, id);
      if (llManagePlaylistMobile == null) {
        break missingId;
      }

      id = R.id.llManualForm;
      LinearLayout llManualForm = ViewBindings.findChildViewById(rootView, id);
      if (llManualForm == null) {
        break missingId;
      }

      id = R.id.llWebPortal;
      LinearLayout llWebPortal = ViewBindings.findChildViewById(rootView, id);
      if (llWebPortal == null) {
        break missingId;
      }

      // Each radio button is looked up on its own. Finding one does not imply that the group below
      // exists.
      id = R.id.rbM3u;
      RadioButton rbM3u = ViewBindings.findChildViewById(rootView, id);
      if (rbM3u == null) {
        break missingId;
      }

      id = R.id.rbWebPortal;
      RadioButton rbWebPortal = ViewBindings.findChildViewById(rootView, id);
      if (rbWebPortal == null) {
        break missingId;
      }

      id = R.id.rbXtream;
      RadioButton rbXtream = ViewBindings.findChildViewById(rootView, id);
      if (rbXtream == null) {
        break missingId;
      }

      // The group is looked up independently of the radio buttons found above. This code does not
      // check that they are its children.
      id = R.id.rgLoginType;
      RadioGroup rgLoginType = ViewBindings.findChildViewById(rootView, id);
      if (rgLoginType == null) {
        break missingId;
      }

      id = R.id.tvLoginDeviceId;
      TextView tvLoginDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginDeviceId == null) {
        break missingId;
      }

      id = R.id.tvLoginDevicePin;
      TextView tvLoginDevicePin = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginDevicePin == null) {
        break missingId;
      }

      id = R.id.tvLoginStatusBox;
      TextView tvLoginStatusBox = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginStatusBox == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant.
      TextView tvLoginVirtualMac = ViewBindings.findChildViewById(rootView, R.id.tvLoginVirtualMac);

      // The optional lookup above never assigns id. So a missing tvLoginVirtualMac can never be
      // the id reported, and from here id again tracks only required views.
      id = R.id.tvScanInstruction;
      TextView tvScanInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvScanInstruction == null) {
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

      id = R.id.tvWebPortalDesc;
      TextView tvWebPortalDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWebPortalDesc == null) {
        break missingId;
      }

      // This is reached only when all twenty-four required views were found. The optional view is
      // passed along whether or not it was found.
      return new ActivityLoginBinding((ScrollView) rootView, btnBackDevice, btnLogin,
          btnManagePlaylistMobile, btnOpenWebPortal, etNameXtream, etPassword, etServerUrl,
          etUsername, ivLoginQrCode, llManagePlaylistMobile, llManualForm, llWebPortal, rbM3u,
          rbWebPortal, rbXtream, rgLoginType, tvLoginDeviceId, tvLoginDevicePin, tvLoginStatusBox,
          tvLoginVirtualMac, tvScanInstruction, tvSubtitle, tvTitle, tvWebPortalDesc);
    }
    // The numeric id is resolved to its resource name, so the exception message names the missing
    // view rather than showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
