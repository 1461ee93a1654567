package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

/**
 * Base binding for R.layout.dialog_camera_failiure, the PL and camera error sheet: four views and a
 * PLViewModel. setModel is left to the subclass.
 */
public abstract class DialogCameraFailiureBinding extends ViewDataBinding {

  public final AppCompatButton ctaBtn;

  public final AppCompatTextView header;

  public final AppCompatTextView message;

  public final RecyclerView rvFeatures;

  @Bindable
  protected PLViewModel mModel;

  /**
   * Views are passed in field-name order. A subclass must cast its bindings in this same order.
   */
  protected DialogCameraFailiureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton ctaBtn, AppCompatTextView header, AppCompatTextView message,
      RecyclerView rvFeatures) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ctaBtn = ctaBtn;
    this.header = header;
    this.message = message;
    this.rvFeatures = rvFeatures;
  }

  /**
   * The model may be null. getModel returns null until one is set.
   */
  public abstract void setModel(@Nullable PLViewModel Model);

  @Nullable
  public PLViewModel getModel() {
    return mModel;
  }

  /**
   * Behaves like LayoutInflater.inflate with a parent and an attach flag, using the default
   * binding component.
   */
  @NonNull
  public static DialogCameraFailiureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static DialogCameraFailiureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component is passed through as Object without a type check.
    return ViewDataBinding.<DialogCameraFailiureBinding>inflateInternal(inflater, R.layout.dialog_camera_failiure, root, attachToRoot, component);
  }

  @NonNull
  public static DialogCameraFailiureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static DialogCameraFailiureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The layout is inflated with no parent and is not attached, so the caller must add the root
    // view.
    return ViewDataBinding.<DialogCameraFailiureBinding>inflateInternal(inflater, R.layout.dialog_camera_failiure, null, false, component);
  }

  /**
   * The view must be the root of an inflated dialog_camera_failiure layout.
   */
  public static DialogCameraFailiureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static DialogCameraFailiureBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogCameraFailiureBinding)bind(component, view, R.layout.dialog_camera_failiure);
  }
}
