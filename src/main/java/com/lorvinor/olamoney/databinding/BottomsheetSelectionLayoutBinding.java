/*
 * Binds the bottom-sheet selection layout: a header label, a RecyclerView for the choices and a
 * divider view. Both inflate overloads inflate R.layout.bottomsheet_selection_layout and call
 * bind. bind resolves the three children by id in order, constructs the binding only when all
 * exist, and otherwise throws a NullPointerException naming the first missing id.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class BottomsheetSelectionLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bottomsheetHeader;

  /**
   * Only the RecyclerView itself is bound here. Its adapter and layout manager are not set by this
   * class.
   */
  @NonNull
  public final RecyclerView bottomsheetList;

  /**
   * Typed as plain View, so any widget kind carrying the id line satisfies the lookup.
   */
  @NonNull
  public final View line;

  private BottomsheetSelectionLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView bottomsheetHeader, @NonNull RecyclerView bottomsheetList, @NonNull View line) {
    this.rootView = rootView;
    this.bottomsheetHeader = bottomsheetHeader;
    this.bottomsheetList = bottomsheetList;
    this.line = line;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottomsheet_selection_layout, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind works on any already-inflated root, as long as it is a RelativeLayout containing all
   * three ids.
   */
  @NonNull
  public static BottomsheetSelectionLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // The order is header, list, line. With both the list and the line absent, the error names
      // bottomsheet_list, because the break happens before line is searched.
      id = R.id.bottomsheet_header;
      TextView bottomsheetHeader = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetHeader == null) {
        break missingId;
      }

      id = R.id.bottomsheet_list;
      RecyclerView bottomsheetList = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetList == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every child is found, so a wrong root type
      // surfaces as ClassCastException, not as a missing id.
      return new BottomsheetSelectionLayoutBinding((RelativeLayout) rootView, bottomsheetHeader,
          bottomsheetList, line);
    }
    // This is reached only through a break, with id set to the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
