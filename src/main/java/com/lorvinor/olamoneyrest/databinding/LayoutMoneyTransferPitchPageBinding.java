/*
 * Gives typed access to the money transfer pitch page layout through three view fields: a progress
 * view and number and title text views. Every inflate overload ends in inflateInternal with the
 * same layout resource, and both bind overloads cast the result of ViewDataBinding's bind for a
 * view that is already inflated. The overloads without a component argument pass DataBindingUtil's
 * default component.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public abstract class LayoutMoneyTransferPitchPageBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final View progressView;

  @NonNull
  public final TextView tvNumber;

  @NonNull
  public final TextView tvTitle;

  /**
   * The views arrive already found in the inflated hierarchy. The constructor only stores them and
   * passes the local field count to the parent.
   */
  protected LayoutMoneyTransferPitchPageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View progressView, TextView tvNumber, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressView = progressView;
    this.tvNumber = tvNumber;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutMoneyTransferPitchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutMoneyTransferPitchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutMoneyTransferPitchPageBinding>inflateInternal(inflater, R.layout.layout_money_transfer_pitch_page, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutMoneyTransferPitchPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutMoneyTransferPitchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the returned root is detached, so the caller must add it to a
    // hierarchy.
    return ViewDataBinding.<LayoutMoneyTransferPitchPageBinding>inflateInternal(inflater, R.layout.layout_money_transfer_pitch_page, null, false, component);
  }

  public static LayoutMoneyTransferPitchPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutMoneyTransferPitchPageBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed here selects the binding, so the view should be the root of a view
    // inflated from layout_money_transfer_pitch_page for the cast to hold.
    return (LayoutMoneyTransferPitchPageBinding)bind(component, view, R.layout.layout_money_transfer_pitch_page);
  }
}
