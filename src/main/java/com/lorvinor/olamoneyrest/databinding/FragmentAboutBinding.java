/*
 * Gives typed access to the about screen's views and the static entry points that create a binding
 * for R.layout.fragment_about. Each inflate overload without a component forwards the default
 * component to its deprecated twin, which calls inflateInternal with the layout id. bind resolves
 * an already inflated view through the same layout id. The concrete subclass supplies the views
 * through the protected constructor.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

/**
 * Binding for R.layout.fragment_about. It declares no variable and exposes the four views that
 * AboutFragment fills.
 */
public abstract class FragmentAboutBinding extends ViewDataBinding {

  public final Toolbar aboutToolbar;

  public final AppCompatTextView descriptionText;

  public final AppCompatTextView tnc;

  public final AppCompatTextView versionText;

  /**
   * Views arrive in the order the subclass casts them: toolbar, then description, tnc and version.
   * Swapping two text views of the same type would still compile but would expose the wrong views.
   */
  protected FragmentAboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar aboutToolbar, AppCompatTextView descriptionText, AppCompatTextView tnc,
      AppCompatTextView versionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutToolbar = aboutToolbar;
    this.descriptionText = descriptionText;
    this.tnc = tnc;
    this.versionText = versionText;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes whatever default component DataBindingUtil holds, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAboutBinding>inflateInternal(inflater, R.layout.fragment_about, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent the root's layout params are not resolved against any parent, and the
    // root stays detached until the caller adds it.
    return ViewDataBinding.<FragmentAboutBinding>inflateInternal(inflater, R.layout.fragment_about, null, false, component);
  }

  public static FragmentAboutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentAboutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a fragment_about layout.
    return (FragmentAboutBinding)bind(component, view, R.layout.fragment_about);
  }
}
