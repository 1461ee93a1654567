/*
 * Binds one row of the beneficiary list: its name, id and logo, two action labels, a timer with
 * its icon, and several nested layouts. Both inflate overloads inflate
 * R.layout.beneficary_list_item and delegate to bind. bind resolves twelve child views by id in a
 * fixed order and builds the binding only when none is missing. Otherwise it throws a
 * NullPointerException naming the first absent id. The root RelativeLayout is exposed only through
 * getRoot.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class BeneficaryListItemBinding implements ViewBinding {
  /**
   * The root is stored privately and returned by getRoot. It is not among the twelve looked-up
   * views.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView beneficiaryId;

  /**
   * beneficiaryInfo, radial and rbiGuidlinesText are all RelativeLayouts, each resolved by its own
   * id rather than taken from the root.
   */
  @NonNull
  public final RelativeLayout beneficiaryInfo;

  @NonNull
  public final ImageView beneficiaryLogo;

  @NonNull
  public final TextView beneficiaryName;

  @NonNull
  public final TextView checkboxTextTv;

  /**
   * creditbillIText is typed AppCompatImageView, so the view at creditbill_i_text must be that
   * class or a subclass for the typed result to hold.
   */
  @NonNull
  public final AppCompatImageView creditbillIText;

  /**
   * deleteBtn and setLimitBtn are TextViews, not Buttons, so any click handling is set on plain
   * text views.
   */
  @NonNull
  public final TextView deleteBtn;

  @NonNull
  public final ImageView imageTimer;

  @NonNull
  public final RelativeLayout radial;

  @NonNull
  public final RelativeLayout rbiGuidlinesText;

  @NonNull
  public final TextView setLimitBtn;

  @NonNull
  public final TextView timer;

  /**
   * The constructor is private and only bind calls it, after every argument has been checked for
   * null.
   */
  private BeneficaryListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView beneficiaryId, @NonNull RelativeLayout beneficiaryInfo,
      @NonNull ImageView beneficiaryLogo, @NonNull TextView beneficiaryName,
      @NonNull TextView checkboxTextTv, @NonNull AppCompatImageView creditbillIText,
      @NonNull TextView deleteBtn, @NonNull ImageView imageTimer, @NonNull RelativeLayout radial,
      @NonNull RelativeLayout rbiGuidlinesText, @NonNull TextView setLimitBtn,
      @NonNull TextView timer) {
    this.rootView = rootView;
    this.beneficiaryId = beneficiaryId;
    this.beneficiaryInfo = beneficiaryInfo;
    this.beneficiaryLogo = beneficiaryLogo;
    this.beneficiaryName = beneficiaryName;
    this.checkboxTextTv = checkboxTextTv;
    this.creditbillIText = creditbillIText;
    this.deleteBtn = deleteBtn;
    this.imageTimer = imageTimer;
    this.radial = radial;
    this.rbiGuidlinesText = rbiGuidlinesText;
    this.setLimitBtn = setLimitBtn;
    this.timer = timer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BeneficaryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Pass a non-null parent whenever attachToParent is true, or addView throws.
   */
  @NonNull
  public static BeneficaryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent's layout parameters while deferring attachment to the line
    // below, which avoids adding the row twice.
    View root = inflater.inflate(R.layout.beneficary_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind can also rebind a row that was inflated elsewhere, provided its root is a RelativeLayout
   * containing every required id.
   */
  @NonNull
  public static BeneficaryListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Each step assigns id before searching, so a break always leaves id pointing at the view
      // that was not found.
      id = R.id.beneficiary_id;
      TextView beneficiaryId = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryId == null) {
        break missingId;
      }

      id = R.id.beneficiary_info;
      RelativeLayout beneficiaryInfo = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryInfo == null) {
        break missingId;
      }

      id = R.id.beneficiary_logo;
      ImageView beneficiaryLogo = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryLogo == null) {
        break missingId;
      }

      id = R.id.beneficiary_name;
      TextView beneficiaryName = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryName == null) {
        break missingId;
      }

      id = R.id.checkbox_text_tv;
      TextView checkboxTextTv = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTextTv == null) {
        break missingId;
      }

      id = R.id.creditbill_i_text;
      AppCompatImageView creditbillIText = ViewBindings.findChildViewById(rootView, id);
      if (creditbillIText == null) {
        break missingId;
      }

      id = R.id.delete_btn;
      TextView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.image_timer;
      // For example, if image_timer is missing, the eight earlier lookups succeed and the break
      // fires with id equal to R.id.image_timer. The later radial, rbi_guidlines_text,
      // set_limit_btn and timer lookups never run.
      ImageView imageTimer = ViewBindings.findChildViewById(rootView, id);
      if (imageTimer == null) {
        break missingId;
      }

      id = R.id.radial;
      RelativeLayout radial = ViewBindings.findChildViewById(rootView, id);
      if (radial == null) {
        break missingId;
      }

      id = R.id.rbi_guidlines_text;
      RelativeLayout rbiGuidlinesText = ViewBindings.findChildViewById(rootView, id);
      if (rbiGuidlinesText == null) {
        break missingId;
      }

      id = R.id.set_limit_btn;
      TextView setLimitBtn = ViewBindings.findChildViewById(rootView, id);
      if (setLimitBtn == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all twelve lookups succeed; a root of the wrong
      // type then throws ClassCastException.
      return new BeneficaryListItemBinding((RelativeLayout) rootView, beneficiaryId,
          beneficiaryInfo, beneficiaryLogo, beneficiaryName, checkboxTextTv, creditbillIText,
          deleteBtn, imageTimer, radial, rbiGuidlinesText, setLimitBtn, timer);
    }
    // This runs only after a break, so it never executes when every view is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
