/*
 * Binds the more_offer_item layout: a RelativeLayout root holding a description TextView and an
 * ImageView. inflate builds the tree, optionally attaches it to a parent and passes it to bind.
 * bind looks up each required child by id in a fixed order and fails on the first one absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class MoreOfferItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView offersDesc;

  @NonNull
  public final ImageView offersImage;

  private MoreOfferItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView offersDesc,
      @NonNull ImageView offersImage) {
    this.rootView = rootView;
    this.offersDesc = offersDesc;
    this.offersImage = offersImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static MoreOfferItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MoreOfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.more_offer_item, parent, false);
    // The view is attached here rather than by the inflater, so the item root is what reaches
    // bind. A null parent with attachToParent true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MoreOfferItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // id is set before each lookup so the error after the block can name the missing child.
      // offers_desc is checked first, so if both children are absent the message names it.
      id = R.id.offers_desc;
      TextView offersDesc = ViewBindings.findChildViewById(rootView, id);
      if (offersDesc == null) {
        break missingId;
      }

      id = R.id.offers_image;
      ImageView offersImage = ViewBindings.findChildViewById(rootView, id);
      if (offersImage == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The root cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new MoreOfferItemBinding((RelativeLayout) rootView, offersDesc, offersImage);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, for example
    // ending in offers_image when only the image is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
