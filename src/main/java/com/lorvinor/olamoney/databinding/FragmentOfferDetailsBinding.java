/*
 * Wraps the inflated fragment_offer_details layout. The root is a LinearLayout holding a toolbar,
 * five text views, a button, an image, a nested LinearLayout and a ListView, all required. Either
 * inflate overload produces the tree and passes it to bind. bind looks up the ten children in a
 * fixed order and either throws a NullPointerException naming the first one missing or hands all
 * ten to the private constructor. The resulting fields are final and non-null, and getRoot returns
 * the view bind was given.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentOfferDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView code;

  @NonNull
  public final Button cta;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ImageView image;

  /**
   * A LinearLayout found inside the root, kept apart from the root itself, which is held privately
   * and returned by getRoot.
   */
  @NonNull
  public final LinearLayout offer;

  @NonNull
  public final Toolbar offerDetailsToolbar;

  @NonNull
  public final TextView tncHeader;

  /**
   * Bound as a ListView only; no adapter is set here.
   */
  @NonNull
  public final ListView tncList;

  @NonNull
  public final TextView validTill;

  /**
   * Takes the ten views in the same order bind looks them up. Only bind calls it, so none of them
   * is null.
   */
  private FragmentOfferDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView address,
      @NonNull TextView code, @NonNull Button cta, @NonNull TextView desc,
      @NonNull ImageView image, @NonNull LinearLayout offer, @NonNull Toolbar offerDetailsToolbar,
      @NonNull TextView tncHeader, @NonNull ListView tncList, @NonNull TextView validTill) {
    this.rootView = rootView;
    this.address = address;
    this.code = code;
    this.cta = cta;
    this.desc = desc;
    this.image = image;
    this.offer = offer;
    this.offerDetailsToolbar = offerDetailsToolbar;
    this.tncHeader = tncHeader;
    this.tncList = tncList;
    this.validTill = validTill;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfferDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfferDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; the check below does that when asked.
    View root = inflater.inflate(R.layout.fragment_offer_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfferDetailsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Ten lookups run in declaration order. For example, with address and code present and cta
    // absent, the block is left while id is R.id.cta, and only cta is named even if later views
    // are absent as well.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.cta;
      Button cta = ViewBindings.findChildViewById(rootView, id);
      if (cta == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.offer;
      LinearLayout offer = ViewBindings.findChildViewById(rootView, id);
      if (offer == null) {
        break missingId;
      }

      id = R.id.offer_details_toolbar;
      Toolbar offerDetailsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (offerDetailsToolbar == null) {
        break missingId;
      }

      id = R.id.tnc_header;
      TextView tncHeader = ViewBindings.findChildViewById(rootView, id);
      if (tncHeader == null) {
        break missingId;
      }

      id = R.id.tnc_list;
      ListView tncList = ViewBindings.findChildViewById(rootView, id);
      if (tncList == null) {
        break missingId;
      }

      // The last lookup; getting past it means all ten views were found.
      id = R.id.valid_till;
      TextView validTill = ViewBindings.findChildViewById(rootView, id);
      if (validTill == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or a ClassCastException is thrown.
      return new FragmentOfferDetailsBinding((LinearLayout) rootView, address, code, cta, desc,
          image, offer, offerDetailsToolbar, tncHeader, tncList, validTill);
    }
    // Resolves the failing id to its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
