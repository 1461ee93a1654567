/*
 * Gives typed access to the views of the beneficiary list layout. inflate builds
 * R.layout.fragment_beneficiary_list and passes its root to bind. bind requires a button, a
 * RecyclerView and a toolbar among the root's children and throws if any of them is absent.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentBeneficiaryListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addNewBeneficiaryButton;

  @NonNull
  public final RecyclerView beneficiaryList;

  @NonNull
  public final Toolbar toolbar;

  private FragmentBeneficiaryListBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addNewBeneficiaryButton, @NonNull RecyclerView beneficiaryList,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addNewBeneficiaryButton = addNewBeneficiaryButton;
    this.beneficiaryList = beneficiaryList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBeneficiaryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBeneficiaryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root itself; the parent, if given,
    // still supplies layout params. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_beneficiary_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBeneficiaryListBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order and stop at the first null, so only the first missing view
    // is reported.
    missingId: {
      id = R.id.add_new_beneficiary_button;
      Button addNewBeneficiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (addNewBeneficiaryButton == null) {
        break missingId;
      }

      id = R.id.beneficiary_list;
      RecyclerView beneficiaryList = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentBeneficiaryListBinding((RelativeLayout) rootView,
          addNewBeneficiaryButton, beneficiaryList, toolbar);
    }
    // id still holds the last ID that was tried. Example: if toolbar is the only missing view, the
    // first two lookups pass and the message names toolbar's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
