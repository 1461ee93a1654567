/*
 * Gives typed access to the views of the complaint-tracking fragment layout, with a RelativeLayout
 * root. inflate builds the tree from R.layout.fragment_complaint_track without attaching it,
 * optionally adds it to the parent, and passes it to bind. bind fetches ten required children by
 * id, in order, and either builds the binding or throws with the first missing id. The fields are
 * final references into that one tree.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;

public final class FragmentComplaintTrackBinding implements ViewBinding {
    /**
     * Returned as-is by getRoot; its type matches the cast applied in bind.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressButton addComplaintButton;

    @NonNull
    public final AppCompatImageView bbpsImage;

    @NonNull
    public final AppCompatEditText complaintIdEdit;

    @NonNull
    public final RelativeLayout complaintSearchContainer;

    /**
     * Unlike the complaint-detail layout, where R.id.header is a RelativeLayout, here the same id
     * must resolve to an AppCompatTextView.
     */
    @NonNull
    public final AppCompatTextView header;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recentComplaintsList;

    @NonNull
    public final RelativeLayout recentsContainer;

    @NonNull
    public final AppCompatTextView search;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so bind is the only way to create an instance and its checks always run first.
     */
    private FragmentComplaintTrackBinding(@NonNull RelativeLayout rootView,
            @NonNull ProgressButton addComplaintButton, @NonNull AppCompatImageView bbpsImage,
            @NonNull AppCompatEditText complaintIdEdit,
            @NonNull RelativeLayout complaintSearchContainer, @NonNull AppCompatTextView header,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView recentComplaintsList,
            @NonNull RelativeLayout recentsContainer, @NonNull AppCompatTextView search,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.addComplaintButton = addComplaintButton;
        this.bbpsImage = bbpsImage;
        this.complaintIdEdit = complaintIdEdit;
        this.complaintSearchContainer = complaintSearchContainer;
        this.header = header;
        this.progressBar = progressBar;
        this.recentComplaintsList = recentComplaintsList;
        this.recentsContainer = recentsContainer;
        this.search = search;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so nothing is attached and the root is not sized by a container until
     * the caller adds it.
     */
    @NonNull
    public static FragmentComplaintTrackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentComplaintTrackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root, which bind then casts.
        View root = inflater.inflate(R.layout.fragment_complaint_track, parent, false);
        // A true flag needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The labeled block gives a single exit for every failed lookup, with id naming the view that
     * was not found.
     */
    @NonNull
    public static FragmentComplaintTrackBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.add_complaint_button;
            ProgressButton addComplaintButton = ViewBindings.findChildViewById(rootView, id);
            if (addComplaintButton == null) {
                break missingId;
            }

            id = R.id.bbps_image;
            AppCompatImageView bbpsImage = ViewBindings.findChildViewById(rootView, id);
            if (bbpsImage == null) {
                break missingId;
            }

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

            // The assignment casts to AppCompatTextView; if the layout put a different view class
            // under R.id.header, this line would throw ClassCastException before the null check
            // runs.
            id = R.id.header;
            AppCompatTextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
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

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when every one of the ten views is present; the root must be a
            // RelativeLayout for this cast to succeed.
            return new FragmentComplaintTrackBinding((RelativeLayout) rootView, addComplaintButton,
                    bbpsImage, complaintIdEdit, complaintSearchContainer, header, progressBar,
                    recentComplaintsList, recentsContainer, search, toolbar);
        }
        // Looks up the resource name of the failing id so the exception text identifies the
        // missing layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
