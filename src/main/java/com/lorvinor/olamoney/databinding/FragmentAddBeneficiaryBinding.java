/*
 * Wraps the add beneficiary screen layout: a toolbar, a scroll view, a detail text, a name field
 * inside a TextInputLayout, two radio buttons and a radio group, a FrameLayout under
 * child_fragment_container, and a button inside its own RelativeLayout container. inflate builds
 * the tree from fragment_add_beneficiary and passes the root to bind. bind resolves all eleven
 * children in field order and creates the binding only if none is missing. Every field is final
 * and non-null after construction.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.R;

public final class FragmentAddBeneficiaryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addBeneficiaryBtn;

  /**
   * A RelativeLayout distinct from the root; getRoot returns the outer one, not this container.
   */
  @NonNull
  public final RelativeLayout addBeneficiaryBtnContainer;

  @NonNull
  public final ScrollView addBeneficiaryScrollView;

  @NonNull
  public final AppCompatTextView beneficiaryDetailText;

  /**
   * Exposed as a plain FrameLayout; this binding does not manage whatever is placed into it.
   */
  @NonNull
  public final FrameLayout childFragmentContainer;

  @NonNull
  public final TextInputLayout editLayout;

  @NonNull
  public final AppCompatEditText nameEdit;

  /**
   * radioBtnOne and radioBtnTwo are looked up independently of radioGroup. bind does not check
   * that they are its children; it only needs each id to resolve somewhere under the root.
   */
  @NonNull
  public final RadioButton radioBtnOne;

  @NonNull
  public final RadioButton radioBtnTwo;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final Toolbar toolbar;

  private FragmentAddBeneficiaryBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addBeneficiaryBtn, @NonNull RelativeLayout addBeneficiaryBtnContainer,
      @NonNull ScrollView addBeneficiaryScrollView,
      @NonNull AppCompatTextView beneficiaryDetailText,
      @NonNull FrameLayout childFragmentContainer, @NonNull TextInputLayout editLayout,
      @NonNull AppCompatEditText nameEdit, @NonNull RadioButton radioBtnOne,
      @NonNull RadioButton radioBtnTwo, @NonNull RadioGroup radioGroup,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addBeneficiaryBtn = addBeneficiaryBtn;
    this.addBeneficiaryBtnContainer = addBeneficiaryBtnContainer;
    this.addBeneficiaryScrollView = addBeneficiaryScrollView;
    this.beneficiaryDetailText = beneficiaryDetailText;
    this.childFragmentContainer = childFragmentContainer;
    this.editLayout = editLayout;
    this.nameEdit = nameEdit;
    this.radioBtnOne = radioBtnOne;
    this.radioBtnTwo = radioBtnTwo;
    this.radioGroup = radioGroup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddBeneficiaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddBeneficiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout params for the root while false keeps it
    // detached. A true attachToParent then requires a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.fragment_add_beneficiary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddBeneficiaryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The eleven lookups run in field order, and a null at any step jumps past the constructor
    // with id naming that view. For example, a missing name_edit is reported even if radio_group
    // is also absent.
    missingId: {
      id = R.id.add_beneficiary_btn;
      Button addBeneficiaryBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBeneficiaryBtn == null) {
        break missingId;
      }

      id = R.id.add_beneficiary_btn_container;
      RelativeLayout addBeneficiaryBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (addBeneficiaryBtnContainer == null) {
        break missingId;
      }

      id = R.id.add_beneficiary_scroll_view;
      ScrollView addBeneficiaryScrollView = ViewBindings.findChildViewById(rootView, id);
      if (addBeneficiaryScrollView == null) {
        break missingId;
      }

      id = R.id.beneficiary_detail_text;
      AppCompatTextView beneficiaryDetailText = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryDetailText == null) {
        break missingId;
      }

      id = R.id.child_fragment_container;
      FrameLayout childFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      id = R.id.edit_layout;
      TextInputLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.name_edit;
      AppCompatEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.radio_btn_one;
      RadioButton radioBtnOne = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnOne == null) {
        break missingId;
      }

      id = R.id.radio_btn_two;
      RadioButton radioBtnTwo = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnTwo == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // R.id.toolbar is the same constant that the complaint confirmation binding uses; each
      // binding resolves it only within its own root's tree.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the root passed to bind to be
      // a RelativeLayout.
      return new FragmentAddBeneficiaryBinding((RelativeLayout) rootView, addBeneficiaryBtn,
          addBeneficiaryBtnContainer, addBeneficiaryScrollView, beneficiaryDetailText,
          childFragmentContainer, editLayout, nameEdit, radioBtnOne, radioBtnTwo, radioGroup,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
