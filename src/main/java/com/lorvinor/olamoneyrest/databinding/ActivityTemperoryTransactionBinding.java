/*
 * Holds the Button tempBtn and the EditText tempEditText of layout activity_temperory_transaction,
 * and offers static ways to obtain a binding for it. Each non-deprecated inflate or bind passes
 * DataBindingUtil's default component to its deprecated twin. That twin calls the library with
 * this layout id and returns the result cast to this type. The fields are filled once by a
 * subclass constructor and are final after that.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public abstract class ActivityTemperoryTransactionBinding extends ViewDataBinding {
  @NonNull
  public final Button tempBtn;

  @NonNull
  public final EditText tempEditText;

  /**
   * Subclasses must pass the views in this order. _localFieldCount is the number of observable
   * fields they watch.
   */
  protected ActivityTemperoryTransactionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button tempBtn, EditText tempEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tempBtn = tempBtn;
    this.tempEditText = tempEditText;
  }

  @NonNull
  public static ActivityTemperoryTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A null root gives the view no parent. With attachToRoot true, the inflated view is added to
    // root.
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
  public static ActivityTemperoryTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library inflates R.layout.activity_temperory_transaction and builds the binding for it,
    // which is returned typed as this class.
    return ViewDataBinding.<ActivityTemperoryTransactionBinding>inflateInternal(inflater, R.layout.activity_temperory_transaction, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTemperoryTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivityTemperoryTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller must add getRoot() to a view
    // hierarchy itself.
    return ViewDataBinding.<ActivityTemperoryTransactionBinding>inflateInternal(inflater, R.layout.activity_temperory_transaction, null, false, component);
  }

  @NonNull
  public static ActivityTemperoryTransactionBinding bind(@NonNull View view) {
    // Same as the deprecated overload, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivityTemperoryTransactionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Looks up the binding for view by this layout id. view is expected to be the root inflated
    // from activity_temperory_transaction.
    return (ActivityTemperoryTransactionBinding)bind(component, view, R.layout.activity_temperory_transaction);
  }
}
