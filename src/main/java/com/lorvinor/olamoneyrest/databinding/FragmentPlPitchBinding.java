/*
 * Holds typed references to the fragment_pl_pitch layout's views, along with a PLViewModel slot.
 * The views are the done and back buttons, two header containers, a success image and texts, and
 * the transaction and permission-security texts. Bindings come from the inflate overloads or from
 * bind on a tree already inflated from that layout. A subclass resolves the views and hands them
 * to the constructor, which stores each once in a final field. setModel is left to that subclass,
 * and getModel returns mModel as stored.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class FragmentPlPitchBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton doneBtn;

  @NonNull
  public final AppCompatImageView imgBackButton;

  @NonNull
  public final RelativeLayout rlPermissionHeader;

  @NonNull
  public final AppCompatImageView successImg;

  @NonNull
  public final RelativeLayout successPaymentHeader;

  @NonNull
  public final TextView successPaymentSubText;

  @NonNull
  public final AppCompatTextView successPaymentTextheader;

  @NonNull
  public final TextView transactionText;

  @NonNull
  public final TextView tvPermissionSecurity;

  /**
   * Null until a subclass's setModel stores a model. Within this class, only getModel reads it.
   */
  @Bindable
  protected PLViewModel mModel;

  /**
   * Each argument is stored in the field of the same name, so subclasses must pass the views in
   * this parameter order.
   */
  protected FragmentPlPitchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton doneBtn, AppCompatImageView imgBackButton, RelativeLayout rlPermissionHeader,
      AppCompatImageView successImg, RelativeLayout successPaymentHeader,
      TextView successPaymentSubText, AppCompatTextView successPaymentTextheader,
      TextView transactionText, TextView tvPermissionSecurity) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doneBtn = doneBtn;
    this.imgBackButton = imgBackButton;
    this.rlPermissionHeader = rlPermissionHeader;
    this.successImg = successImg;
    this.successPaymentHeader = successPaymentHeader;
    this.successPaymentSubText = successPaymentSubText;
    this.successPaymentTextheader = successPaymentTextheader;
    this.transactionText = transactionText;
    this.tvPermissionSecurity = tvPermissionSecurity;
  }

  @Nullable
  public PLViewModel getModel() {
    return mModel;
  }

  public abstract void setModel(@Nullable PLViewModel model);

  @NonNull
  public static FragmentPlPitchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // root is declared non-null in this overload. Use the single-argument inflate to inflate
    // without a parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPlPitchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Uses whatever component is passed instead of the default one. The binding type comes from
    // R.layout.fragment_pl_pitch.
    return ViewDataBinding.<FragmentPlPitchBinding>inflateInternal(inflater, R.layout.fragment_pl_pitch, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPlPitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPlPitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached: the parent is null and attach is false, so the view gets layout
    // parameters only once it is added to a container.
    return ViewDataBinding.<FragmentPlPitchBinding>inflateInternal(inflater, R.layout.fragment_pl_pitch, null, false, component);
  }

  public static FragmentPlPitchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPlPitchBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view inflated from fragment_pl_pitch rather than inflating a new one. The
    // cast relies on that layout resolving to this binding type.
    return (FragmentPlPitchBinding)bind(component, view, R.layout.fragment_pl_pitch);
  }
}
