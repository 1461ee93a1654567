/*
 * Wraps the bank selection screen: a RecyclerView, a TextView held as emptyView, a
 * CircularProgressView and a toolbar under a RelativeLayout root. inflate builds the tree and
 * passes the root to bind. bind resolves the four children in field order and throws, naming the
 * first absent id. The binding only holds references; showing, hiding or filling these views is
 * left to the code that holds it.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;

public final class FragmentBankSelectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * No adapter or layout manager is set here, and a RecyclerView shows no rows until the binding's
   * user supplies both.
   */
  @NonNull
  public final RecyclerView bankList;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final CircularProgressView progressView;

  @NonNull
  public final Toolbar toolbar;

  private FragmentBankSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView bankList, @NonNull TextView emptyView,
      @NonNull CircularProgressView progressView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bankList = bankList;
    this.emptyView = emptyView;
    this.progressView = progressView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBankSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBankSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView below is called on it
    // directly.
    View root = inflater.inflate(R.layout.fragment_bank_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBankSelectionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.bank_list;
      RecyclerView bankList = ViewBindings.findChildViewById(rootView, id);
      if (bankList == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // The progress_view id and widget class match the wait dialog binding, but this lookup is
      // resolved only within this layout's own tree.
      id = R.id.progress_view;
      CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentBankSelectionBinding((RelativeLayout) rootView, bankList, emptyView,
          progressView, toolbar);
    }
    // Reached only via break. id then holds the absent view; for example, it is R.id.empty_view
    // when bank_list resolved but empty_view did not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
