/*
 * Exposes the complaint tracking layout through typed fields. inflate builds
 * R.layout.fragment_track_complaint and hands the root to bind. bind finds six required views: an
 * edit field, a RecyclerView, two RelativeLayout containers and two text views. It keeps them with
 * the RelativeLayout root. A missing id makes bind throw NullPointerException naming it; otherwise
 * every view field of the returned binding is set.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentTrackComplaintBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatEditText complaintIdEdit;

  @NonNull
  public final RelativeLayout complaintSearchContainer;

  @NonNull
  public final AppCompatTextView header;

  /**
   * Only the reference is held. No adapter or layout manager is set in this class, so the caller
   * must attach them before the list can show items.
   */
  @NonNull
  public final RecyclerView recentComplaintsList;

  @NonNull
  public final RelativeLayout recentsContainer;

  @NonNull
  public final AppCompatTextView search;

  private FragmentTrackComplaintBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatEditText complaintIdEdit,
      @NonNull RelativeLayout complaintSearchContainer, @NonNull AppCompatTextView header,
      @NonNull RecyclerView recentComplaintsList, @NonNull RelativeLayout recentsContainer,
      @NonNull AppCompatTextView search) {
    this.rootView = rootView;
    this.complaintIdEdit = complaintIdEdit;
    this.complaintSearchContainer = complaintSearchContainer;
    this.header = header;
    this.recentComplaintsList = recentComplaintsList;
    this.recentsContainer = recentsContainer;
    this.search = search;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackComplaintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackComplaintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the root view itself comes back for bind. The parent, if
    // given, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_track_complaint, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException from addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackComplaintBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // The lookups run in the order written. If both header and search are absent, id holds the
    // header id after the break, so the message names header.
    missingId: {
      id = R.id.complaint_id_edit;
      AppCompatEditText complaintIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (complaintIdEdit == null) {
        break missingId;
      }

      id = R.id.complaint_search_container;
      RelativeLayout complaintSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (complaintSearchContainer == null) {
        break missingId;
      }

      id = R.id.header;
      AppCompatTextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.recent_complaints_list;
      RecyclerView recentComplaintsList = ViewBindings.findChildViewById(rootView, id);
      if (recentComplaintsList == null) {
        break missingId;
      }

      id = R.id.recents_container;
      RelativeLayout recentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentsContainer == null) {
        break missingId;
      }

      id = R.id.search;
      AppCompatTextView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      // Requires the layout root to be a RelativeLayout; otherwise the cast throws
      // ClassCastException.
      return new FragmentTrackComplaintBinding((RelativeLayout) rootView, complaintIdEdit,
          complaintSearchContainer, header, recentComplaintsList, recentsContainer, search);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
