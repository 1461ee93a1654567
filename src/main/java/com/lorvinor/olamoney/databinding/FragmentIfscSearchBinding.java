/*
 * Wraps the inflated fragment_ifsc_search layout and holds typed references to its toolbar and
 * four text-entry fields, each paired with the TextInputLayout around it. Either inflate overload
 * builds the view tree and hands it to bind. Callers can also run bind alone on a view that is
 * already inflated. bind looks up every required child by id and passes them all to the private
 * constructor. Because bind returns only after all nine lookups succeed, every public field is
 * non-null once an instance exists, and the fields never change afterwards.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.R;

public final class FragmentIfscSearchBinding implements ViewBinding {
  /**
   * The layout's top-level view, reachable only through getRoot. bind casts the given view to
   * RelativeLayout, so a root of another type fails there with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each AppCompatEditText field sits beside a TextInputLayout field of the same name plus Layout.
   * Both are found by the same bind call, so a binding never holds one without the other.
   */
  @NonNull
  public final AppCompatEditText selectBank;

  @NonNull
  public final TextInputLayout selectBankLayout;

  @NonNull
  public final AppCompatEditText selectBranch;

  @NonNull
  public final TextInputLayout selectBranchLayout;

  @NonNull
  public final AppCompatEditText selectDistrict;

  @NonNull
  public final TextInputLayout selectDistrictLayout;

  @NonNull
  public final AppCompatEditText selectState;

  @NonNull
  public final TextInputLayout selectStateLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind, after every lookup has returned a view, so none of these arguments is
   * null.
   */
  private FragmentIfscSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatEditText selectBank, @NonNull TextInputLayout selectBankLayout,
      @NonNull AppCompatEditText selectBranch, @NonNull TextInputLayout selectBranchLayout,
      @NonNull AppCompatEditText selectDistrict, @NonNull TextInputLayout selectDistrictLayout,
      @NonNull AppCompatEditText selectState, @NonNull TextInputLayout selectStateLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.selectBank = selectBank;
    this.selectBankLayout = selectBankLayout;
    this.selectBranch = selectBranch;
    this.selectBranchLayout = selectBranchLayout;
    this.selectDistrict = selectDistrict;
    this.selectDistrictLayout = selectDistrictLayout;
    this.selectState = selectState;
    this.selectStateLayout = selectStateLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no container, so the root gets no layout params from a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentIfscSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static FragmentIfscSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation from attaching the view while still letting a non-null parent
    // supply layout params. Attaching is left to the flag check below.
    View root = inflater.inflate(R.layout.fragment_ifsc_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Never inflates. It works on any view whose subtree holds all nine ids, for example one
   * inflated elsewhere.
   */
  @NonNull
  public static FragmentIfscSearchBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The return inside this block is the only way out with a binding. Falling out of the block
    // means a lookup failed.
    missingId: {
      id = R.id.select_bank;
      AppCompatEditText selectBank = ViewBindings.findChildViewById(rootView, id);
      if (selectBank == null) {
        break missingId;
      }

      id = R.id.select_bank_layout;
      TextInputLayout selectBankLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectBankLayout == null) {
        break missingId;
      }

      // Order matters only for the error. If select_bank and select_bank_layout are found but
      // select_branch is not, id still equals R.id.select_branch when the block is left, so that
      // id is the one reported.
      id = R.id.select_branch;
      AppCompatEditText selectBranch = ViewBindings.findChildViewById(rootView, id);
      if (selectBranch == null) {
        break missingId;
      }

      id = R.id.select_branch_layout;
      TextInputLayout selectBranchLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectBranchLayout == null) {
        break missingId;
      }

      id = R.id.select_district;
      AppCompatEditText selectDistrict = ViewBindings.findChildViewById(rootView, id);
      if (selectDistrict == null) {
        break missingId;
      }

      id = R.id.select_district_layout;
      TextInputLayout selectDistrictLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectDistrictLayout == null) {
        break missingId;
      }

      id = R.id.select_state;
      AppCompatEditText selectState = ViewBindings.findChildViewById(rootView, id);
      if (selectState == null) {
        break missingId;
      }

      id = R.id.select_state_layout;
      TextInputLayout selectStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectStateLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All nine views are known non-null at this point.
      return new FragmentIfscSearchBinding((RelativeLayout) rootView, selectBank, selectBankLayout,
          selectBranch, selectBranchLayout, selectDistrict, selectDistrictLayout, selectState,
          selectStateLayout, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message ends
    // in something like id/select_branch rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get an exception, not a null or partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
