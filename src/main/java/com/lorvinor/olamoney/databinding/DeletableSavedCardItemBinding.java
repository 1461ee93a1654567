/*
 * Wraps one saved card row layout, exposing the bank name, expiry and masked number text views,
 * the network logo image and a LinearLayout under the card_delete_button id. inflate builds the
 * tree from deletable_saved_card_item and passes its root to bind. bind resolves the five children
 * in field order and throws, naming the first absent id. The fields are final and set once by the
 * private constructor.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class DeletableSavedCardItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bankName;

  /**
   * Typed as LinearLayout, not Button; if the layout's card_delete_button view changes class, the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout cardDeleteButton;

  @NonNull
  public final TextView expiryDate;

  @NonNull
  public final TextView maskedCardNumber;

  @NonNull
  public final ImageView networkLogo;

  private DeletableSavedCardItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView bankName, @NonNull LinearLayout cardDeleteButton,
      @NonNull TextView expiryDate, @NonNull TextView maskedCardNumber,
      @NonNull ImageView networkLogo) {
    this.rootView = rootView;
    this.bankName = bankName;
    this.cardDeleteButton = cardDeleteButton;
    this.expiryDate = expiryDate;
    this.maskedCardNumber = maskedCardNumber;
    this.networkLogo = networkLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeletableSavedCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the root's layout_* attributes are not turned into layout
    // params; use the three-argument form to supply a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeletableSavedCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.deletable_saved_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeletableSavedCardItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups stop at the first null. For example, if expiry_date is missing, the exception names
    // it, and masked_card_number and network_logo are never looked up.
    missingId: {
      id = R.id.bank_name;
      TextView bankName = ViewBindings.findChildViewById(rootView, id);
      if (bankName == null) {
        break missingId;
      }

      id = R.id.card_delete_button;
      LinearLayout cardDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (cardDeleteButton == null) {
        break missingId;
      }

      id = R.id.expiry_date;
      TextView expiryDate = ViewBindings.findChildViewById(rootView, id);
      if (expiryDate == null) {
        break missingId;
      }

      id = R.id.masked_card_number;
      TextView maskedCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (maskedCardNumber == null) {
        break missingId;
      }

      id = R.id.network_logo;
      ImageView networkLogo = ViewBindings.findChildViewById(rootView, id);
      if (networkLogo == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast requires the root passed to bind to
      // be a RelativeLayout.
      return new DeletableSavedCardItemBinding((RelativeLayout) rootView, bankName,
          cardDeleteButton, expiryDate, maskedCardNumber, networkLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
