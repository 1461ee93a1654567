/*
 * Binds the activity_complaint_details layout. inflate builds the tree under a LinearLayout root,
 * and bind finds an image, three text views, a header, a toolbar and two scrolling containers by
 * id. The fields are set only when all eight lookups succeed; otherwise bind throws, naming the
 * first id it missed. The binding keeps references to those views and no other state.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class ActivityComplaintDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView billerIcon;

  @NonNull
  public final AppCompatTextView complaintDate;

  @NonNull
  public final AppCompatTextView complaintId;

  @NonNull
  public final AppCompatTextView complaintState;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final LinearLayout scrollContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ScrollView utilityScrollview;

  private ActivityComplaintDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView billerIcon, @NonNull AppCompatTextView complaintDate,
      @NonNull AppCompatTextView complaintId, @NonNull AppCompatTextView complaintState,
      @NonNull RelativeLayout header, @NonNull LinearLayout scrollContainer,
      @NonNull Toolbar toolbar, @NonNull ScrollView utilityScrollview) {
    this.rootView = rootView;
    this.billerIcon = billerIcon;
    this.complaintDate = complaintDate;
    this.complaintId = complaintId;
    this.complaintState = complaintState;
    this.header = header;
    this.scrollContainer = scrollContainer;
    this.toolbar = toolbar;
    this.utilityScrollview = utilityScrollview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityComplaintDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComplaintDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent still provides layout params, and the root is added
    // afterwards so the binding wraps the inflated view. A true attachToParent with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_complaint_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComplaintDetailsBinding bind(@NonNull View rootView) {
    // On an early break, id names the required view that was not found.
    int id;
    // The eight lookups run in declaration order, from biller_icon to utility_scrollview. If
    // complaint_state and header are both absent, the message names complaint_state, because the
    // search stops at the first miss.
    missingId: {
      id = R.id.biller_icon;
      // findChildViewById searches below rootView only, and it returns null outright when rootView
      // is not a ViewGroup, which ends bind on this first id.
      AppCompatImageView billerIcon = ViewBindings.findChildViewById(rootView, id);
      if (billerIcon == null) {
        break missingId;
      }

      id = R.id.complaint_date;
      AppCompatTextView complaintDate = ViewBindings.findChildViewById(rootView, id);
      if (complaintDate == null) {
        break missingId;
      }

      id = R.id.complaint_id;
      AppCompatTextView complaintId = ViewBindings.findChildViewById(rootView, id);
      if (complaintId == null) {
        break missingId;
      }

      id = R.id.complaint_state;
      AppCompatTextView complaintState = ViewBindings.findChildViewById(rootView, id);
      if (complaintState == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      LinearLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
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

      // Reached only with all eight views non-null; the root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new ActivityComplaintDetailsBinding((LinearLayout) rootView, billerIcon, complaintDate,
          complaintId, complaintState, header, scrollContainer, toolbar, utilityScrollview);
    }
    // The message uses the id's full resource name, taken from the root view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
