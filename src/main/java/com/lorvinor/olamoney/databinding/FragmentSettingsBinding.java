/*
 * Turns the settings layout into typed view references. inflate builds R.layout.fragment_settings
 * and passes the root to bind. bind looks up twenty-one required child views by id and stores
 * them, with the RelativeLayout root, in final fields, so callers reach each view without their
 * own findViewById calls. If any required id is absent, bind throws NullPointerException naming
 * that id, so no view field of a returned binding is null. Each inflate or bind call creates a new
 * instance, and the class keeps no other state.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

/**
 * The constructor is private, so instances come only from inflate or bind. Every field is final,
 * so one binding always refers to the views of a single tree.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Top view of the inflated tree. It is kept private and exposed only through getRoot, with its
   * concrete RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView aboutImageId;

  @NonNull
  public final ConstraintLayout aboutSetting;

  @NonNull
  public final AppCompatTextView accountId;

  @NonNull
  public final ConstraintLayout bbpsSupport;

  @NonNull
  public final AppCompatImageView bbpsSupportImageId;

  @NonNull
  public final AppCompatImageView beneficiaryImageId;

  @NonNull
  public final AppCompatImageView lockIcon;

  @NonNull
  public final RelativeLayout lockLayout;

  @NonNull
  public final AppCompatTextView lockSubtext;

  @NonNull
  public final AppCompatTextView lockText;

  @NonNull
  public final SwitchCompat lockToggleSwitch;

  @NonNull
  public final AppCompatImageView logoutImageId;

  @NonNull
  public final ConstraintLayout logoutSetting;

  @NonNull
  public final ConstraintLayout manageBeneficiarySetting;

  @NonNull
  public final AppCompatImageView paymentLimitImageId;

  @NonNull
  public final ConstraintLayout paymentLimitSetting;

  @NonNull
  public final AppCompatImageView profileImageId;

  @NonNull
  public final AppCompatImageView savedCardImageId;

  @NonNull
  public final ConstraintLayout savedCardSetting;

  @NonNull
  public final Toolbar settingToolbar;

  @NonNull
  public final ConstraintLayout yourProfileSetting;

  /**
   * Only stores references and does no lookup or checking. bind must have confirmed that every
   * argument is non-null before it calls this.
   */
  private FragmentSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView aboutImageId, @NonNull ConstraintLayout aboutSetting,
      @NonNull AppCompatTextView accountId, @NonNull ConstraintLayout bbpsSupport,
      @NonNull AppCompatImageView bbpsSupportImageId, @NonNull AppCompatImageView beneficiaryImageId,
      @NonNull AppCompatImageView lockIcon, @NonNull RelativeLayout lockLayout,
      @NonNull AppCompatTextView lockSubtext, @NonNull AppCompatTextView lockText,
      @NonNull SwitchCompat lockToggleSwitch, @NonNull AppCompatImageView logoutImageId,
      @NonNull ConstraintLayout logoutSetting, @NonNull ConstraintLayout manageBeneficiarySetting,
      @NonNull AppCompatImageView paymentLimitImageId,
      @NonNull ConstraintLayout paymentLimitSetting, @NonNull AppCompatImageView profileImageId,
      @NonNull AppCompatImageView savedCardImageId, @NonNull ConstraintLayout savedCardSetting,
      @NonNull Toolbar settingToolbar, @NonNull ConstraintLayout yourProfileSetting) {
    this.rootView = rootView;
    this.aboutImageId = aboutImageId;
    this.aboutSetting = aboutSetting;
    this.accountId = accountId;
    this.bbpsSupport = bbpsSupport;
    this.bbpsSupportImageId = bbpsSupportImageId;
    this.beneficiaryImageId = beneficiaryImageId;
    this.lockIcon = lockIcon;
    this.lockLayout = lockLayout;
    this.lockSubtext = lockSubtext;
    this.lockText = lockText;
    this.lockToggleSwitch = lockToggleSwitch;
    this.logoutImageId = logoutImageId;
    this.logoutSetting = logoutSetting;
    this.manageBeneficiarySetting = manageBeneficiarySetting;
    this.paymentLimitImageId = paymentLimitImageId;
    this.paymentLimitSetting = paymentLimitSetting;
    this.profileImageId = profileImageId;
    this.savedCardImageId = savedCardImageId;
    this.savedCardSetting = savedCardSetting;
    this.settingToolbar = settingToolbar;
    this.yourProfileSetting = yourProfileSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching. The inflated root then gets no layout params from
    // a parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when the caller wants to attach. A non-null parent still lets the inflater
    // build matching layout params for the root. The inflater then returns the layout's own top
    // view instead of the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. In that case parent must be non-null, or addView
      // throws NullPointerException.
      parent.addView(root);
    }
    // The tree is always validated by bind, whether or not it was attached, so both inflate
    // overloads fail the same way on a missing view.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is declared outside the labeled block, so after a break it still holds the id that was
    // not found. For example, if lock_text is absent, the lookups through lock_subtext succeed,
    // and id equals R.id.lock_text when control leaves the block.
    missingId: {
      id = R.id.about_image_id;
      AppCompatImageView aboutImageId = ViewBindings.findChildViewById(rootView, id);
      if (aboutImageId == null) {
        break missingId;
      }

      id = R.id.about_setting;
      ConstraintLayout aboutSetting = ViewBindings.findChildViewById(rootView, id);
      if (aboutSetting == null) {
        break missingId;
      }

      id = R.id.account_id;
      AppCompatTextView accountId = ViewBindings.findChildViewById(rootView, id);
      if (accountId == null) {
        break missingId;
      }

      id = R.id.bbps_support;
      ConstraintLayout bbpsSupport = ViewBindings.findChildViewById(rootView, id);
      if (bbpsSupport == null) {
        break missingId;
      }

      id = R.id.bbps_support_image_id;
      AppCompatImageView bbpsSupportImageId = ViewBindings.findChildViewById(rootView, id);
      if (bbpsSupportImageId == null) {
        break missingId;
      }

      id = R.id.beneficiary_image_id;
      AppCompatImageView beneficiaryImageId = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryImageId == null) {
        break missingId;
      }

      id = R.id.lock_icon;
      AppCompatImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.lock_layout;
      RelativeLayout lockLayout = ViewBindings.findChildViewById(rootView, id);
      if (lockLayout == null) {
        break missingId;
      }

      id = R.id.lock_subtext;
      AppCompatTextView lockSubtext = ViewBindings.findChildViewById(rootView, id);
      if (lockSubtext == null) {
        break missingId;
      }

      id = R.id.lock_text;
      AppCompatTextView lockText = ViewBindings.findChildViewById(rootView, id);
      if (lockText == null) {
        break missingId;
      }

      id = R.id.lock_toggle_switch;
      SwitchCompat lockToggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (lockToggleSwitch == null) {
        break missingId;
      }

      id = R.id.logout_image_id;
      AppCompatImageView logoutImageId = ViewBindings.findChildViewById(rootView, id);
      if (logoutImageId == null) {
        break missingId;
      }

      id = R.id.logout_setting;
      ConstraintLayout logoutSetting = ViewBindings.findChildViewById(rootView, id);
      if (logoutSetting == null) {
        break missingId;
      }

      id = R.id.manage_beneficiary_setting;
      ConstraintLayout manageBeneficiarySetting = ViewBindings.findChildViewById(rootView, id);
      if (manageBeneficiarySetting == null) {
        break missingId;
      }

      id = R.id.payment_limit_image_id;
      AppCompatImageView paymentLimitImageId = ViewBindings.findChildViewById(rootView, id);
      if (paymentLimitImageId == null) {
        break missingId;
      }

      id = R.id.payment_limit_setting;
      ConstraintLayout paymentLimitSetting = ViewBindings.findChildViewById(rootView, id);
      if (paymentLimitSetting == null) {
        break missingId;
      }

      id = R.id.profile_image_id;
      AppCompatImageView profileImageId = ViewBindings.findChildViewById(rootView, id);
      if (profileImageId == null) {
        break missingId;
      }

      id = R.id.saved_card_image_id;
      AppCompatImageView savedCardImageId = ViewBindings.findChildViewById(rootView, id);
      if (savedCardImageId == null) {
        break missingId;
      }

      id = R.id.saved_card_setting;
      ConstraintLayout savedCardSetting = ViewBindings.findChildViewById(rootView, id);
      if (savedCardSetting == null) {
        break missingId;
      }

      id = R.id.setting_toolbar;
      Toolbar settingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (settingToolbar == null) {
        break missingId;
      }

      id = R.id.your_profile_setting;
      ConstraintLayout yourProfileSetting = ViewBindings.findChildViewById(rootView, id);
      if (yourProfileSetting == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout. A root of any other type
      // throws ClassCastException here instead of the missing-view error.
      return new FragmentSettingsBinding((RelativeLayout) rootView, aboutImageId, aboutSetting,
          accountId, bbpsSupport, bbpsSupportImageId, beneficiaryImageId, lockIcon, lockLayout,
          lockSubtext, lockText, lockToggleSwitch, logoutImageId, logoutSetting,
          manageBeneficiarySetting, paymentLimitImageId, paymentLimitSetting, profileImageId,
          savedCardImageId, savedCardSetting, settingToolbar, yourProfileSetting);
    }
    // getResourceName turns the numeric id into its package:type/entry form. The message therefore
    // ends with a readable entry such as id/lock_text rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, at bind time, keeps the error at the layout lookup instead of at a later use
    // of a view field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
