/*
 * Wraps the complaint confirmation layout so callers reach its fourteen required child views
 * through typed final fields instead of repeated lookups. Either inflate overload builds the view
 * tree and passes its root to bind. bind resolves every child by id and builds the instance only
 * when all of them are present; otherwise it throws, naming the first absent id. getRoot returns
 * the outer RelativeLayout to display. The instance holds no other state, and the private
 * constructor sets every field once.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ComplaintConfirmationFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatEditText agentId;

  @NonNull
  public final AppCompatEditText biller;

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
   * The field name mirrors the participation_type_layot id that bind looks up, so renaming the id
   * in the layout means changing the lookup too.
   */
  @NonNull
  public final TextInputLayout participationTypeLayot;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ScrollView utilityScrollview;

  private ComplaintConfirmationFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatEditText agentId, @NonNull AppCompatEditText biller,
      @NonNull TextInputLayout billerLayout, @NonNull AppCompatEditText complaintDesc,
      @NonNull AppCompatEditText complaintReason,
      @NonNull TextInputLayout complaintReasonLayout,
      @NonNull AppCompatEditText complaintType, @NonNull TextInputLayout complaintTypeLayout,
      @NonNull AppCompatEditText mobileNo, @NonNull TextInputLayout mobileNoLayout,
      @NonNull AppCompatEditText participationType,
      @NonNull TextInputLayout participationTypeLayot, @NonNull Toolbar toolbar,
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
    this.toolbar = toolbar;
    this.utilityScrollview = utilityScrollview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComplaintConfirmationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_* attributes are not turned into layout params, and
    // nothing attaches it; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplaintConfirmationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root that suit that container,
    // while false keeps the root detached until the explicit addView below. When attachToParent is
    // true, parent must not be null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.complaint_confirmation_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so a missing child still throws after the
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ComplaintConfirmationFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the absent view's
    // id, which skips the constructor. Lookups run in field order, so only the first missing view
    // is reported; for example, if biller is absent, complaint_desc is never checked.
    missingId: {
      id = R.id.agent_id;
      // findChildViewById searches the root's descendants, not the root itself. The generic result
      // is cast on assignment, so a view with this id but another class raises ClassCastException.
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

      // Reached only when all fourteen lookups succeeded. The cast throws ClassCastException if
      // the root passed to bind is not a RelativeLayout, for example a child view instead of the
      // inflated root.
      return new ComplaintConfirmationFragmentBinding((RelativeLayout) rootView, agentId, biller,
          billerLayout, complaintDesc, complaintReason, complaintReasonLayout, complaintType,
          complaintTypeLayout, mobileNo, mobileNoLayout, participationType, participationTypeLayot,
          toolbar, utilityScrollview);
    }
    // getResourceName yields the full package:type/entry form of the id, so the message names the
    // exact layout id to restore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
