/*
 * Wraps the pitch page FAQ layout and exposes an arrow image and a question text view as public
 * final fields. The first inflate overload and the single-argument bind fill in DataBindingUtil's
 * default component. They then delegate to the deprecated overloads that take the component
 * explicitly, which call inflateInternal or ViewDataBinding's bind with the layout resource.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public abstract class LayoutPitchPageFaqBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView tvQuestion;

  /**
   * Stores the views handed in by a subclass. The fields are final, so they stay fixed for the
   * lifetime of the binding.
   */
  protected LayoutPitchPageFaqBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivArrow, TextView tvQuestion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivArrow = ivArrow;
    this.tvQuestion = tvQuestion;
  }

  @NonNull
  public static LayoutPitchPageFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated view joins root. With false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutPitchPageFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutPitchPageFaqBinding>inflateInternal(inflater, R.layout.layout_pitch_page_faq, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPitchPageFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutPitchPageFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Works like the four-argument form with no parent and attachToRoot false.
    return ViewDataBinding.<LayoutPitchPageFaqBinding>inflateInternal(inflater, R.layout.layout_pitch_page_faq, null, false, component);
  }

  public static LayoutPitchPageFaqBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutPitchPageFaqBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutPitchPageFaqBinding)bind(component, view, R.layout.layout_pitch_page_faq);
  }
}
