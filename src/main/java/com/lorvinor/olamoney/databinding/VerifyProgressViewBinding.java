/*
 * Inflates the verify_progress_view layout and binds three of its child views into final public
 * fields, with the RelativeLayout root returned by getRoot. Both inflate overloads end in bind.
 * bind looks up each child by ID in a fixed order and builds the binding only when all three are
 * found. Otherwise it throws a NullPointerException naming the resource of the first missing ID.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

/**
 * This class used to inflate the the verify_progress view
 */
public final class VerifyProgressViewBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView itemDuration;

    @NonNull
    public final TextView timeUnit;

    @NonNull
    public final LinearLayout verifyProgressMain;

    private VerifyProgressViewBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView itemDuration, @NonNull TextView timeUnit,
            @NonNull LinearLayout verifyProgressMain) {
        this.rootView = rootView;
        this.itemDuration = itemDuration;
        this.timeUnit = timeUnit;
        this.verifyProgressMain = verifyProgressMain;
    }

    @Override
    public @NonNull RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VerifyProgressViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates the view with no parent and leaves it detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VerifyProgressViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached, so the parent only supplies layout params;
        // attaching is done by hand below, which needs a non-null parent whenever attachToParent
        // is true.
        View root = inflater.inflate(R.layout.verify_progress_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VerifyProgressViewBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the ID that
        // was not found, so the code after the block can name it in the exception.
        missingId:
        {
            id = R.id.item_duration;
            TextView itemDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (itemDuration == null) {
                break missingId;
            }

            id = R.id.time_unit;
            TextView timeUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (timeUnit == null) {
                break missingId;
            }

            id = R.id.verify_progress_main;
            LinearLayout verifyProgressMain = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (verifyProgressMain == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a RelativeLayout; any other root type fails
            // here with a ClassCastException.
            return new VerifyProgressViewBinding((RelativeLayout) rootView, itemDuration, timeUnit,
                    verifyProgressMain);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
