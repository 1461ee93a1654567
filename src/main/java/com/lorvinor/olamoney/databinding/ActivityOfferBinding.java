/*
 * Binds the activity_offer layout: a FrameLayout root, a ViewPager with its TabLayout, and a
 * toolbar. inflate builds the tree and hands it to bind, which either returns a binding with every
 * field set or throws, naming the first view it could not find.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoney.R;

public final class ActivityOfferBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView.
   */
  @NonNull
  public final FrameLayout offerActivityRoot;

  @NonNull
  public final ViewPager offerPager;

  @NonNull
  public final TabLayout offerTabs;

  @NonNull
  public final Toolbar toolbar;

  private ActivityOfferBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout offerActivityRoot, @NonNull ViewPager offerPager,
      @NonNull TabLayout offerTabs, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.offerActivityRoot = offerActivityRoot;
    this.offerPager = offerPager;
    this.offerTabs = offerTabs;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached lets parent supply layout params, and the manual addView keeps root as
    // the inflated view. A true attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfferBinding bind(@NonNull View rootView) {
    // On an early break, id names the required view that was not found.
    int id;
    missingId: {
      // Comes from the root itself, before any id is assigned. This step cannot break out, but a
      // root that is not a FrameLayout throws ClassCastException here, before any lookup.
      FrameLayout offerActivityRoot = (FrameLayout) rootView;

      // Lookups run offer_pager, offer_tabs, toolbar, and the first null ends the block with id
      // naming that view.
      id = R.id.offer_pager;
      ViewPager offerPager = ViewBindings.findChildViewById(rootView, id);
      if (offerPager == null) {
        break missingId;
      }

      id = R.id.offer_tabs;
      TabLayout offerTabs = ViewBindings.findChildViewById(rootView, id);
      if (offerTabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityOfferBinding((FrameLayout) rootView, offerActivityRoot, offerPager,
          offerTabs, toolbar);
    }
    // For a missing offer_tabs, the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
