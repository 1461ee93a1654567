/*
 * Gives typed access to the views of the saved-card deletion fragment layout: a list, an
 * empty-state text, a stub for a failure view, a loader and a toolbar. inflate builds the tree
 * from R.layout.fragment_delete_saved_card and passes it to bind, which checks all five children
 * by id and either builds the binding or throws with the first missing id.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;

public final class FragmentDeleteSavedCardBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ListView deletableSavedCardList;

    @NonNull
    public final TextView empty;

    /**
     * Holds the stub itself; once it is inflated the stub leaves the hierarchy, so the inflated
     * view must be taken from the stub's inflate() result, not from this field.
     */
    @NonNull
    public final ViewStubCompat failureView;

    @NonNull
    public final CircularProgressView loader;

    @NonNull
    public final Toolbar toolbar;

    private FragmentDeleteSavedCardBinding(@NonNull RelativeLayout rootView,
            @NonNull ListView deletableSavedCardList, @NonNull TextView empty,
            @NonNull ViewStubCompat failureView, @NonNull CircularProgressView loader,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.deletableSavedCardList = deletableSavedCardList;
        this.empty = empty;
        this.failureView = failureView;
        this.loader = loader;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and leaves the view unattached for the caller to place.
     */
    @NonNull
    public static FragmentDeleteSavedCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDeleteSavedCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation, so the returned view is the layout root that bind
        // expects.
        View root = inflater.inflate(R.layout.fragment_delete_saved_card, parent, false);
        // Requires a non-null parent when attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the five ids in order; id keeps the last one tried so the error path names the first
     * missing view.
     */
    @NonNull
    public static FragmentDeleteSavedCardBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.deletable_saved_card_list;
            ListView deletableSavedCardList = ViewBindings.findChildViewById(rootView, id);
            if (deletableSavedCardList == null) {
                break missingId;
            }

            // Uses the platform's android.R.id.empty rather than an app id, so the layout must
            // declare the view with @android:id/empty for this lookup to succeed.
            id = android.R.id.empty;
            TextView empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.failure_view;
            ViewStubCompat failureView = ViewBindings.findChildViewById(rootView, id);
            if (failureView == null) {
                break missingId;
            }

            id = R.id.loader;
            CircularProgressView loader = ViewBindings.findChildViewById(rootView, id);
            if (loader == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when all five views exist; the cast requires the layout root to be a
            // RelativeLayout.
            return new FragmentDeleteSavedCardBinding((RelativeLayout) rootView,
                    deletableSavedCardList, empty, failureView, loader, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
