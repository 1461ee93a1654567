/*
 * Declares typed references to the receipt layout's views, a bindable BottomSheetProgressViewModel
 * slot, and static factories that produce a binding for R.layout.fragment_receipt. inflate builds
 * a new view tree from that layout, while bind wraps a tree that is already inflated. Both paths
 * go through ViewDataBinding with the default DataBindingComponent unless a component is passed. A
 * subclass fills the final view fields through the protected constructor and implements setModel;
 * getModel returns whatever setModel last stored, or null before that.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

/**
 * Fields are public and final, so callers reach views directly without findViewById, and the
 * references never change after construction.
 */
public abstract class FragmentReceiptBinding extends ViewDataBinding {

  public final ImageView assuredIcon;

  public final AppCompatImageView bbpsImage;

  public final AppCompatImageView cancelButton;

  public final AppCompatButton doneBtn;

  public final ImageView downloadIcon;

  public final RelativeLayout downloadLayout;

  public final View downloadSeparator;

  public final TextView downloadText;

  public final AppCompatImageView successImg;

  public final RelativeLayout successPaymentHeader;

  public final AppCompatTextView successPaymentSubheader;

  public final AppCompatTextView successPaymentTextheader;

  public final RelativeLayout transactionLayout;

  public final View transactionSeparator;

  public final TextView transactionText;

  public final ImageView trasactionIcon;

  @Bindable
  protected BottomSheetProgressViewModel mModel;

  /**
   * Each view lands in the field at the same position. Several parameters share a type, such as
   * the three RelativeLayouts and three AppCompatImageViews, so a subclass that passes them in the
   * wrong order would swap views with no cast error.
   */
  protected FragmentReceiptBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView assuredIcon, AppCompatImageView bbpsImage, AppCompatImageView cancelButton,
      AppCompatButton doneBtn, ImageView downloadIcon, RelativeLayout downloadLayout,
      View downloadSeparator, TextView downloadText, AppCompatImageView successImg,
      RelativeLayout successPaymentHeader, AppCompatTextView successPaymentSubheader,
      AppCompatTextView successPaymentTextheader, RelativeLayout transactionLayout,
      View transactionSeparator, TextView transactionText, ImageView trasactionIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.assuredIcon = assuredIcon;
    this.bbpsImage = bbpsImage;
    this.cancelButton = cancelButton;
    this.doneBtn = doneBtn;
    this.downloadIcon = downloadIcon;
    this.downloadLayout = downloadLayout;
    this.downloadSeparator = downloadSeparator;
    this.downloadText = downloadText;
    this.successImg = successImg;
    this.successPaymentHeader = successPaymentHeader;
    this.successPaymentSubheader = successPaymentSubheader;
    this.successPaymentTextheader = successPaymentTextheader;
    this.transactionLayout = transactionLayout;
    this.transactionSeparator = transactionSeparator;
    this.transactionText = transactionText;
    this.trasactionIcon = trasactionIcon;
  }

  /**
   * Left abstract so the concrete binding decides whether a new model marks views dirty and
   * requests a rebind.
   */
  public abstract void setModel(@Nullable BottomSheetProgressViewModel Model);

  @Nullable
  public BottomSheetProgressViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which is null unless one was set for the
    // app.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new tree is added to root. With false, root only supplies layout
    // params and the caller attaches the view later.
    return ViewDataBinding.<FragmentReceiptBinding>inflateInternal(inflater, R.layout.fragment_receipt, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component and no parent view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflating with a null parent and no attach means the root view gets no layout params from a
    // parent.
    return ViewDataBinding.<FragmentReceiptBinding>inflateInternal(inflater, R.layout.fragment_receipt, null, false, component);
  }

  public static FragmentReceiptBinding bind(@NonNull View view) {
    // Wraps an existing view instead of inflating one, again with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentReceiptBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the lookup for R.layout.fragment_receipt yielding a
    // FragmentReceiptBinding, so the view should be the root of that layout.
    return (FragmentReceiptBinding)bind(component, view, R.layout.fragment_receipt);
  }
}
