/*
 * Binds the register-complaint layout, whose root is a RelativeLayout, to four typed child views:
 * a details frame, two text views and a type-selection container. inflate creates the tree from
 * R.layout.fragment_register_complaint and bind resolves the children. bind either returns a fully
 * populated binding or throws, naming the first child it could not find.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentRegisterComplaintBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout containerDetails;

  @NonNull
  public final AppCompatTextView serviceType;

  @NonNull
  public final AppCompatTextView transactionalType;

  @NonNull
  public final LinearLayout typeSelectionContainer;

  /**
   * Each argument has already been checked for null by bind, which is the only caller because the
   * constructor is private.
   */
  private FragmentRegisterComplaintBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout containerDetails, @NonNull AppCompatTextView serviceType,
      @NonNull AppCompatTextView transactionalType,
      @NonNull LinearLayout typeSelectionContainer) {
    this.rootView = rootView;
    this.containerDetails = containerDetails;
    this.serviceType = serviceType;
    this.transactionalType = transactionalType;
    this.typeSelectionContainer = typeSelectionContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterComplaintBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the layout is inflated on its own and the caller must add getRoot()
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterComplaintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still given to inflate while attachToRoot stays false, so the root's layout
    // params can be resolved against that parent before the optional addView.
    View root = inflater.inflate(R.layout.fragment_register_complaint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterComplaintBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Order matters for the error only: container_details is checked first. When it is missing,
    // that id is reported even if the other three are missing too.
    missingId: {
      id = R.id.container_details;
      FrameLayout containerDetails = ViewBindings.findChildViewById(rootView, id);
      if (containerDetails == null) {
        break missingId;
      }

      id = R.id.service_type;
      AppCompatTextView serviceType = ViewBindings.findChildViewById(rootView, id);
      if (serviceType == null) {
        break missingId;
      }

      id = R.id.transactional_type;
      AppCompatTextView transactionalType = ViewBindings.findChildViewById(rootView, id);
      if (transactionalType == null) {
        break missingId;
      }

      id = R.id.type_selection_container;
      // The generic lookup returns whatever type the assignment asks for. A view with this id that
      // is not a LinearLayout fails here with ClassCastException instead of returning null.
      LinearLayout typeSelectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (typeSelectionContainer == null) {
        break missingId;
      }

      return new FragmentRegisterComplaintBinding((RelativeLayout) rootView, containerDetails,
          serviceType, transactionalType, typeSelectionContainer);
    }
    // Reached only by a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
