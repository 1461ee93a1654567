/*
 * Wraps the inflated fragment_introduction_graphics layout: a RelativeLayout holding a Button, a
 * ViewPager and a LinearLayout, all required. Both inflate overloads end in bind, which resolves
 * the three children by id. bind stops at the first absent child with a NullPointerException
 * naming it, and otherwise builds the binding through the private constructor. getRoot hands back
 * the same root view that bind received.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.olamoney.R;

public final class FragmentIntroductionGraphicsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button getStarted;

  /**
   * The pager is only located here; no adapter or listener is set on it by this class.
   */
  @NonNull
  public final ViewPager graphicsPager;

  /**
   * Only this container is bound; any views it holds are not referenced by the binding.
   */
  @NonNull
  public final LinearLayout pageIndicator;

  private FragmentIntroductionGraphicsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button getStarted, @NonNull ViewPager graphicsPager,
      @NonNull LinearLayout pageIndicator) {
    this.rootView = rootView;
    this.getStarted = getStarted;
    this.graphicsPager = graphicsPager;
    this.pageIndicator = pageIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroductionGraphicsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is required when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static FragmentIntroductionGraphicsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that attaching stays under the flag below.
    View root = inflater.inflate(R.layout.fragment_introduction_graphics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroductionGraphicsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // get_started is checked first. If it is missing, the error names it even when graphics_pager
    // and page_indicator are absent too.
    missingId: {
      id = R.id.get_started;
      Button getStarted = ViewBindings.findChildViewById(rootView, id);
      if (getStarted == null) {
        break missingId;
      }

      id = R.id.graphics_pager;
      ViewPager graphicsPager = ViewBindings.findChildViewById(rootView, id);
      if (graphicsPager == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      LinearLayout pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root, or a ClassCastException follows.
      return new FragmentIntroductionGraphicsBinding((RelativeLayout) rootView, getStarted,
          graphicsPager, pageIndicator);
    }
    // Resolves the failing id to its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
