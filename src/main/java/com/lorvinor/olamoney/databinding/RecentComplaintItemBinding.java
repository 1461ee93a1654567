/*
 * Binds the recent_complaint_item layout: a RelativeLayout root holding two AppCompat image views
 * and four AppCompat text views for a biller and a complaint's date, id and state. inflate creates
 * the tree, attaches it to a parent only on request and passes it to bind. bind resolves the six
 * children by id in a set order, keeping the current id so the first lookup returning null can be
 * reported by its resource name. The binding is built only when all six are present.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class RecentComplaintItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView billerIcon;

  @NonNull
  public final AppCompatTextView billerName;

  @NonNull
  public final AppCompatTextView complaintDate;

  /**
   * Holds the text view found under complaint_id, not a complaint number itself.
   */
  @NonNull
  public final AppCompatTextView complaintId;

  @NonNull
  public final AppCompatTextView complaintState;

  @NonNull
  public final AppCompatImageView rightArrow;

  private RecentComplaintItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView billerIcon, @NonNull AppCompatTextView billerName,
      @NonNull AppCompatTextView complaintDate, @NonNull AppCompatTextView complaintId,
      @NonNull AppCompatTextView complaintState, @NonNull AppCompatImageView rightArrow) {
    this.rootView = rootView;
    this.billerIcon = billerIcon;
    this.billerName = billerName;
    this.complaintDate = complaintDate;
    this.complaintId = complaintId;
    this.complaintState = complaintState;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static RecentComplaintItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecentComplaintItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.recent_complaint_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecentComplaintItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // The order is biller_icon, biller_name, complaint_date, complaint_id, complaint_state,
      // right_arrow. For example, with complaint_date and right_arrow both missing, the error
      // names complaint_date.
      id = R.id.biller_icon;
      // The lookup searches the root's descendants but skips the root itself, and returns null if
      // the root is not a ViewGroup.
      AppCompatImageView billerIcon = ViewBindings.findChildViewById(rootView, id);
      if (billerIcon == null) {
        break missingId;
      }

      id = R.id.biller_name;
      AppCompatTextView billerName = ViewBindings.findChildViewById(rootView, id);
      if (billerName == null) {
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

      id = R.id.right_arrow;
      AppCompatImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. The root cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new RecentComplaintItemBinding((RelativeLayout) rootView, billerIcon, billerName,
          complaintDate, complaintId, complaintState, rightArrow);
    }
    // id still holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
