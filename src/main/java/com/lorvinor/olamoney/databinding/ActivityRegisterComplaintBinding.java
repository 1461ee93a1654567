/*
 * Gives typed access to every view in the complaint registration screen: the entry fields, the
 * TextInputLayout wrapping each of five of them, the submit button, the toolbar and the scroll
 * view. inflate builds the tree from R.layout.activity_register_complaint and hands it to bind.
 * bind looks up each of the sixteen required views by id in a fixed order and constructs the
 * binding only if all of them are found. Otherwise it throws, naming the first missing id. Every
 * public field is final and non-null once construction succeeds.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.R;

public final class ActivityRegisterComplaintBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each AppCompatEditText field below is found in bind by its own id. No field is derived from
   * another field.
   */
  @NonNull
  public final AppCompatEditText agentId;

  @NonNull
  public final AppCompatEditText biller;

  /**
   * The TextInputLayout fields are looked up separately from the edit texts they pair with by
   * name, so the layout must contain both the wrapper id and the inner field id.
   */
  @NonNull
  public final TextInputLayout billerLayout;

  @NonNull
  public final AppCompatEditText complaintDesc;

  @NonNull
  public final AppCompatEditText complaintReason;

  @NonNull
  public final TextInputLayout complaintReasonLayout;

  @NonNull
  public final AppCompatEditText complaintType;

  @NonNull
  public final TextInputLayout complaintTypeLayout;

  @NonNull
  public final AppCompatEditText mobileNo;

  @NonNull
  public final TextInputLayout mobileNoLayout;

  @NonNull
  public final AppCompatEditText participationType;

  /**
   * The field name matches the resource id participation_type_layot exactly; renaming either side
   * breaks the lookup or the generated accessor.
   */
  @NonNull
  public final TextInputLayout participationTypeLayot;

  @NonNull
  public final Button registerComplaintButton;

  /**
   * registerComplaintContainer is found by a separate id lookup, and bind does not pass the root
   * view for it.
   */
  @NonNull
  public final RelativeLayout registerComplaintContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ScrollView utilityScrollview;

  /**
   * The constructor is private, so instances come only from bind, which guarantees every argument
   * is non-null.
   */
  private ActivityRegisterComplaintBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatEditText agentId, @NonNull AppCompatEditText biller,
      @NonNull TextInputLayout billerLayout, @NonNull AppCompatEditText complaintDesc,
      @NonNull AppCompatEditText complaintReason, @NonNull TextInputLayout complaintReasonLayout,
      @NonNull AppCompatEditText complaintType, @NonNull TextInputLayout complaintTypeLayout,
      @NonNull AppCompatEditText mobileNo, @NonNull TextInputLayout mobileNoLayout,
      @NonNull AppCompatEditText participationType,
      @NonNull TextInputLayout participationTypeLayot, @NonNull Button registerComplaintButton,
      @NonNull RelativeLayout registerComplaintContainer, @NonNull Toolbar toolbar,
      @NonNull ScrollView utilityScrollview) {
    this.rootView = rootView;
    this.agentId = agentId;
    this.biller = biller;
    this.billerLayout = billerLayout;
    this.complaintDesc = complaintDesc;
    this.complaintReason = complaintReason;
    this.complaintReasonLayout = complaintReasonLayout;
    this.complaintType = complaintType;
    this.complaintTypeLayout = complaintTypeLayout;
    this.mobileNo = mobileNo;
    this.mobileNoLayout = mobileNoLayout;
    this.participationType = participationType;
    this.participationTypeLayot = participationTypeLayot;
    this.registerComplaintButton = registerComplaintButton;
    this.registerComplaintContainer = registerComplaintContainer;
    this.toolbar = toolbar;
    this.utilityScrollview = utilityScrollview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterComplaintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterComplaintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so that attachment is done only by the addView call below, never
    // twice.
    View root = inflater.inflate(R.layout.activity_register_complaint, parent, false);
    // When attachToParent is true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind may also be called on a root that something else has already inflated. That root must be
   * a RelativeLayout and must contain every required id.
   */
  @NonNull
  public static ActivityRegisterComplaintBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // The lookups run in this order, and each one overwrites id before searching. When the first
      // null result breaks out of the block, id therefore holds exactly that missing view's id.
      id = R.id.agent_id;
      AppCompatEditText agentId = ViewBindings.findChildViewById(rootView, id);
      if (agentId == null) {
        break missingId;
      }

      id = R.id.biller;
      AppCompatEditText biller = ViewBindings.findChildViewById(rootView, id);
      if (biller == null) {
        break missingId;
      }

      id = R.id.biller_layout;
      // For example, if biller_layout is absent, id equals R.id.biller_layout when the break runs.
      // The exception then names biller_layout even though agent_id and biller were already found.
      TextInputLayout billerLayout = ViewBindings.findChildViewById(rootView, id);
      if (billerLayout == null) {
        break missingId;
      }

      id = R.id.complaint_desc;
      AppCompatEditText complaintDesc = ViewBindings.findChildViewById(rootView, id);
      if (complaintDesc == null) {
        break missingId;
      }

      id = R.id.complaint_reason;
      AppCompatEditText complaintReason = ViewBindings.findChildViewById(rootView, id);
      if (complaintReason == null) {
        break missingId;
      }

      id = R.id.complaint_reason_layout;
      TextInputLayout complaintReasonLayout = ViewBindings.findChildViewById(rootView, id);
      if (complaintReasonLayout == null) {
        break missingId;
      }

      id = R.id.complaint_type;
      AppCompatEditText complaintType = ViewBindings.findChildViewById(rootView, id);
      if (complaintType == null) {
        break missingId;
      }

      id = R.id.complaint_type_layout;
      TextInputLayout complaintTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (complaintTypeLayout == null) {
        break missingId;
      }

      id = R.id.mobile_no;
      AppCompatEditText mobileNo = ViewBindings.findChildViewById(rootView, id);
      if (mobileNo == null) {
        break missingId;
      }

      id = R.id.mobile_no_layout;
      TextInputLayout mobileNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (mobileNoLayout == null) {
        break missingId;
      }

      id = R.id.participation_type;
      AppCompatEditText participationType = ViewBindings.findChildViewById(rootView, id);
      if (participationType == null) {
        break missingId;
      }

      id = R.id.participation_type_layot;
      TextInputLayout participationTypeLayot = ViewBindings.findChildViewById(rootView, id);
      if (participationTypeLayot == null) {
        break missingId;
      }

      id = R.id.register_complaint_button;
      Button registerComplaintButton = ViewBindings.findChildViewById(rootView, id);
      if (registerComplaintButton == null) {
        break missingId;
      }

      id = R.id.register_complaint_container;
      RelativeLayout registerComplaintContainer = ViewBindings.findChildViewById(rootView, id);
      if (registerComplaintContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.utility_scrollview;
      ScrollView utilityScrollview = ViewBindings.findChildViewById(rootView, id);
      if (utilityScrollview == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all lookups succeed, so a layout with a
      // missing id reports that id before any ClassCastException.
      return new ActivityRegisterComplaintBinding((RelativeLayout) rootView, agentId, biller,
          billerLayout, complaintDesc, complaintReason, complaintReasonLayout, complaintType,
          complaintTypeLayout, mobileNo, mobileNoLayout, participationType, participationTypeLayot,
          registerComplaintButton, registerComplaintContainer, toolbar, utilityScrollview);
    }
    // This is reached only through a break, and never when all sixteen views are present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
