/*
 * Declares the three views of layout bottomsheet_progress (two AppCompatTextViews and a
 * ProgressBar), a bindable BottomSheetProgressViewModel slot, and static inflate and bind
 * factories. Subclasses supply setModel. getModel returns whatever was last stored, or null before
 * any model is set. The non-deprecated factories pass DataBindingUtil's default component to their
 * deprecated twins, which call the library with this layout id.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public abstract class BottomsheetProgressBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView progressHeader;

  @NonNull
  public final AppCompatTextView progressSubHeader;

  @NonNull
  public final ProgressBar progressbar;

  /**
   * Written directly by the subclass's setModel and read by getModel without any lock.
   */
  @Bindable
  protected BottomSheetProgressViewModel mModel;

  /**
   * Subclasses must pass the views in this order: header, sub-header, then progress bar.
   */
  protected BottomsheetProgressBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView progressHeader, AppCompatTextView progressSubHeader,
      ProgressBar progressbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressHeader = progressHeader;
    this.progressSubHeader = progressSubHeader;
    this.progressbar = progressbar;
  }

  /**
   * Abstract so that each implementation decides what follows storing the model, such as marking
   * bindings dirty.
   */
  public abstract void setModel(@Nullable BottomSheetProgressViewModel model);

  @Nullable
  public BottomSheetProgressViewModel getModel() {
    // Returns null until setModel has been called with a non-null model.
    return mModel;
  }

  @NonNull
  public static BottomsheetProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. The default component is supplied for the caller.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use
   * {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static BottomsheetProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library inflates R.layout.bottomsheet_progress and returns its binding typed as this
    // class.
    return ViewDataBinding.<BottomsheetProgressBinding>inflateInternal(inflater, R.layout.bottomsheet_progress, root, attachToRoot, component);
  }

  @NonNull
  public static BottomsheetProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static BottomsheetProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller places getRoot() itself.
    return ViewDataBinding.<BottomsheetProgressBinding>inflateInternal(inflater, R.layout.bottomsheet_progress, null, false, component);
  }

  @NonNull
  public static BottomsheetProgressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static BottomsheetProgressBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root inflated from bottomsheet_progress; its binding is looked up
    // by this layout id.
    return (BottomsheetProgressBinding)bind(component, view, R.layout.bottomsheet_progress);
  }
}
