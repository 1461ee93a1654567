/*
 * Gives typed access to a small layout: bind finds one required TextView, improvement_text, under
 * a RelativeLayout root. It throws NullPointerException naming that id if it is absent.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class LayoutImprovementOptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView improvementText;

  private LayoutImprovementOptionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView improvementText) {
    this.rootView = rootView;
    this.improvementText = improvementText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutImprovementOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutImprovementOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params for the root. Attaching is done
    // separately, so the root itself reaches bind.
    View root = inflater.inflate(R.layout.layout_improvement_option, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutImprovementOptionBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    // With a single lookup, a break here always leaves id equal to R.id.improvement_text.
    missingId: {
      id = R.id.improvement_text;
      TextView improvementText = ViewBindings.findChildViewById(rootView, id);
      if (improvementText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new LayoutImprovementOptionBinding((RelativeLayout) rootView, improvementText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
