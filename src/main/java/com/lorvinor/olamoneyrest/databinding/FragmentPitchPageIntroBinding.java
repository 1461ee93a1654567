/*
 * Holds typed references to the pitch page intro layout's views, plus a PLViewModel slot. Those
 * views include the header, scroll container, feature, step and FAQ lists, WhatsApp consent
 * checkbox, bank details and get-started button. Instances come from the inflate overloads, which
 * inflate fragment_pitch_page_intro, or from bind on a tree already inflated from it. A subclass
 * resolves the views and passes them to the constructor. The fields are final and set once, so a
 * binding stays tied to the single view tree it was created for; setModel is left to the subclass,
 * and getModel reads mModel back.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class FragmentPitchPageIntroBinding extends ViewDataBinding {
  @NonNull
  public final ProgressButton btnGetStarted;

  @NonNull
  public final CheckBox cbWhatsApp;

  @NonNull
  public final ConstraintLayout clBankDetails;

  @NonNull
  public final ConstraintLayout clConsent;

  @NonNull
  public final ConstraintLayout clFAQs;

  @NonNull
  public final ConstraintLayout clSteps;

  @NonNull
  public final ConstraintLayout clWhatsAppConsent;

  @NonNull
  public final ImageView imageWhatsapp;

  @NonNull
  public final ImageButton ivBack;

  @NonNull
  public final ImageView ivBankImage;

  @NonNull
  public final ImageView ivHeaderImage;

  @NonNull
  public final ConstraintLayout rlHeader;

  /**
   * The binding sets no adapter or layout manager on these lists. Callers must attach both
   * themselves before any items can appear.
   */
  @NonNull
  public final RecyclerView rvFaqs;

  @NonNull
  public final RecyclerView rvFeatures;

  @NonNull
  public final RecyclerView rvSteps;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Declared as a plain View, so only View methods such as setVisibility are available on it.
   */
  @NonNull
  public final View shimmerEffect;

  @NonNull
  public final TextView tvBankTitle;

  @NonNull
  public final TextView tvFaqTitle;

  @NonNull
  public final TextView tvFooterTitle;

  @NonNull
  public final TextView tvHeaderOne;

  @NonNull
  public final TextView tvTransferMoneyTitle;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final TextView tvWhatsAppDesc;

  @NonNull
  public final TextView tvWhatsAppTitle;

  @NonNull
  public final TextView tvWhatsapp;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewDividerThree;

  @NonNull
  public final View viewDividerTwo;

  /**
   * Null until setModel is called on the subclass. getModel returns whatever was last stored,
   * including null.
   */
  @Bindable
  protected PLViewModel mModel;

  /**
   * The views arrive already resolved and cast, and each is stored once. All the fields therefore
   * refer to the same tree as the root passed to super.
   */
  protected FragmentPitchPageIntroBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressButton btnGetStarted, CheckBox cbWhatsApp,
      ConstraintLayout clBankDetails, ConstraintLayout clConsent, ConstraintLayout clFAQs,
      ConstraintLayout clSteps, ConstraintLayout clWhatsAppConsent, ImageView imageWhatsapp,
      ImageButton ivBack, ImageView ivBankImage, ImageView ivHeaderImage,
      ConstraintLayout rlHeader, RecyclerView rvFaqs, RecyclerView rvFeatures,
      RecyclerView rvSteps, ScrollView scrollView, View shimmerEffect, TextView tvBankTitle,
      TextView tvFaqTitle, TextView tvFooterTitle, TextView tvHeaderOne,
      TextView tvTransferMoneyTitle, TextView tvValue, TextView tvWhatsAppDesc,
      TextView tvWhatsAppTitle, TextView tvWhatsapp, View viewDivider, View viewDividerThree,
      View viewDividerTwo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGetStarted = btnGetStarted;
    this.cbWhatsApp = cbWhatsApp;
    this.clBankDetails = clBankDetails;
    this.clConsent = clConsent;
    this.clFAQs = clFAQs;
    this.clSteps = clSteps;
    this.clWhatsAppConsent = clWhatsAppConsent;
    this.imageWhatsapp = imageWhatsapp;
    this.ivBack = ivBack;
    this.ivBankImage = ivBankImage;
    this.ivHeaderImage = ivHeaderImage;
    this.rlHeader = rlHeader;
    this.rvFaqs = rvFaqs;
    this.rvFeatures = rvFeatures;
    this.rvSteps = rvSteps;
    this.scrollView = scrollView;
    this.shimmerEffect = shimmerEffect;
    this.tvBankTitle = tvBankTitle;
    this.tvFaqTitle = tvFaqTitle;
    this.tvFooterTitle = tvFooterTitle;
    this.tvHeaderOne = tvHeaderOne;
    this.tvTransferMoneyTitle = tvTransferMoneyTitle;
    this.tvValue = tvValue;
    this.tvWhatsAppDesc = tvWhatsAppDesc;
    this.tvWhatsAppTitle = tvWhatsAppTitle;
    this.tvWhatsapp = tvWhatsapp;
    this.viewDivider = viewDivider;
    this.viewDividerThree = viewDividerThree;
    this.viewDividerTwo = viewDividerTwo;
  }

  @Nullable
  public PLViewModel getModel() {
    return mModel;
  }

  public abstract void setModel(@Nullable PLViewModel model);

  @NonNull
  public static FragmentPitchPageIntroBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Unlike the single-argument form, root is declared non-null here. Pass attachToRoot false
    // when the caller will add the view to the container itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPitchPageIntroBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // component is typed as Object here, and whatever is supplied is passed through in place of
    // the default component.
    return ViewDataBinding.<FragmentPitchPageIntroBinding>inflateInternal(inflater, R.layout.fragment_pitch_page_intro, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPitchPageIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPitchPageIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attach is false, so the view is created detached and gets layout
    // parameters only once it is added to a container.
    return ViewDataBinding.<FragmentPitchPageIntroBinding>inflateInternal(inflater, R.layout.fragment_pitch_page_intro, null, false, component);
  }

  public static FragmentPitchPageIntroBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPitchPageIntroBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for a view already inflated from fragment_pitch_page_intro. The cast
    // assumes that layout id resolves to this binding type.
    return (FragmentPitchPageIntroBinding)bind(component, view, R.layout.fragment_pitch_page_intro);
  }
}
