/*
 * Binds the activity_bbps_complaint_mgmt layout. inflate creates the view tree, and bind looks up
 * the app bar, view pager, tab layout and toolbar by id under a LinearLayout root. bind either
 * returns a binding with every field set or throws, naming the first required view it could not
 * find.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoney.R;

public final class ActivityBbpsComplaintMgmtBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ViewPager container;

  /**
   * The same object as the root view; it needs no lookup.
   */
  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityBbpsComplaintMgmtBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull ViewPager container, @NonNull LinearLayout mainContent,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.container = container;
    this.mainContent = mainContent;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBbpsComplaintMgmtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBbpsComplaintMgmtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that parent only supplies layout params; attaching afterwards keeps
    // root as the inflated view. A true attachToParent with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_bbps_complaint_mgmt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBbpsComplaintMgmtBinding bind(@NonNull View rootView) {
    // On an early break, id names the required view that was not found.
    int id;
    // Views are looked up in a fixed order: appbar, container, tab_layout, toolbar. The first
    // missing one ends the search, so a layout lacking both container and toolbar reports
    // container.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.container;
      ViewPager container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Taken from the root itself, so id is left unchanged and this step cannot break out; a root
      // that is not a LinearLayout throws ClassCastException.
      LinearLayout mainContent = (LinearLayout) rootView;

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityBbpsComplaintMgmtBinding((LinearLayout) rootView, appbar, container,
          mainContent, tabLayout, toolbar);
    }
    // getResourceName turns the int id back into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
