/*
 * Provides the pitch page top layout as a binding with a logo image and title and subtitle
 * AppCompatTextView fields. Callers either inflate the layout resource through one of four inflate
 * overloads or wrap an existing view with bind. Each path ends in ViewDataBinding's
 * inflateInternal or bind with the same layout id, and uses DataBindingUtil's default component
 * unless one is passed.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public abstract class LayoutPitchPageTopBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Subclasses pass the views in the order logo, subtitle, title. Mixing up the two text views
   * would swap what each field points at.
   */
  protected LayoutPitchPageTopBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivLogo, AppCompatTextView tvSubTitle, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLogo = ivLogo;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutPitchPageTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutPitchPageTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutPitchPageTopBinding>inflateInternal(inflater, R.layout.layout_pitch_page_top, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPitchPageTopBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the component overload below, which inflates with no parent and leaves the view
    // unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutPitchPageTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutPitchPageTopBinding>inflateInternal(inflater, R.layout.layout_pitch_page_top, null, false, component);
  }

  public static LayoutPitchPageTopBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutPitchPageTopBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns a binding for an existing view of this layout instead of inflating a new one.
    return (LayoutPitchPageTopBinding)bind(component, view, R.layout.layout_pitch_page_top);
  }
}
