/*
 * Binds the fragment_payment_limit layout, whose root LinearLayout is exposed both through getRoot
 * and as fragmentContainer. inflate builds the view tree and passes its root to bind. bind finds
 * the three required children by id and, when any is absent, fails with that view's resource name.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentPaymentLimitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bankLimit;

  /**
   * Refers to the same object as rootView, not to a separate child, so changes through either
   * reference affect one view.
   */
  @NonNull
  public final LinearLayout fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView userLimit;

  /**
   * Private; bind is its only caller and supplies rootView twice, once as the root and once as
   * fragmentContainer.
   */
  private FragmentPaymentLimitBinding(@NonNull LinearLayout rootView, @NonNull TextView bankLimit,
      @NonNull LinearLayout fragmentContainer, @NonNull Toolbar toolbar,
      @NonNull TextView userLimit) {
    this.rootView = rootView;
    this.bankLimit = bankLimit;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
    this.userLimit = userLimit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentLimitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand when requested, so bind receives the LinearLayout
    // root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_payment_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentLimitBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the missing view.
    // fragmentContainer is taken by a cast with no lookup, so it can never be the view reported.
    missingId: {
      id = R.id.bank_limit;
      TextView bankLimit = ViewBindings.findChildViewById(rootView, id);
      if (bankLimit == null) {
        break missingId;
      }

      // The root layout itself serves as the fragment container.
      LinearLayout fragmentContainer = (LinearLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_limit;
      TextView userLimit = ViewBindings.findChildViewById(rootView, id);
      if (userLimit == null) {
        break missingId;
      }

      // rootView and fragmentContainer are passed as the same object; both casts assume the root
      // is a LinearLayout.
      return new FragmentPaymentLimitBinding((LinearLayout) rootView, bankLimit, fragmentContainer,
          toolbar, userLimit);
    }
    // If user_limit is absent, id holds R.id.user_limit here, and its resource name ends the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
