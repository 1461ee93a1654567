/*
 * Gives typed access to the views of a rating dialog layout: a close button and a timer text under
 * a LinearLayout root. inflate builds the tree from R.layout.fragment_happy_rating_dialog,
 * attaches it only when asked, and passes it to bind. bind checks both children by id and either
 * creates the binding or throws naming the first missing one.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentHappyRatingDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton happyCrossButton;

    @NonNull
    public final TextView timerText;

    private FragmentHappyRatingDialogBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton happyCrossButton, @NonNull TextView timerText) {
        this.rootView = rootView;
        this.happyCrossButton = happyCrossButton;
        this.timerText = timerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHappyRatingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A parent is needed only when attachToParent is true; otherwise it merely supplies layout
     * params for the root.
     */
    @NonNull
    public static FragmentHappyRatingDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the dialog layout's own root.
        View root = inflater.inflate(R.layout.fragment_happy_rating_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and a failure leaves id at the view that was not found.
     */
    @NonNull
    public static FragmentHappyRatingDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.happy_cross_button;
            ImageButton happyCrossButton = ViewBindings.findChildViewById(rootView, id);
            if (happyCrossButton == null) {
                break missingId;
            }

            // Example: if happy_cross_button is present but timer_text is not, id holds
            // R.id.timer_text at the break, and the exception names that resource.
            id = R.id.timer_text;
            TextView timerText = ViewBindings.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }

            // Runs only when both views were found; the root must be a LinearLayout for the cast
            // to succeed.
            return new FragmentHappyRatingDialogBinding((LinearLayout) rootView, happyCrossButton,
                    timerText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
