/*
 * Gives typed access to the forgot-password fragment layout, whose only required child is a
 * phone-number EditText under a LinearLayout root; inflate builds the tree and bind checks that
 * child before creating the binding.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentForgotPasswordBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText phoneEdit;

    private FragmentForgotPasswordBinding(@NonNull LinearLayout rootView,
            @NonNull EditText phoneEdit) {
        this.rootView = rootView;
        this.phoneEdit = phoneEdit;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since addView is called on it after
     * inflation.
     */
    @NonNull
    public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With only one view to find, a direct null check replaces the labeled block used for longer
     * lookup chains.
     */
    @NonNull
    public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
        int id = R.id.phone_edit;
        EditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
        if (phoneEdit == null) {
            // The message names this one id, because it is the only possible cause of failure.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast requires the layout's root to be a LinearLayout and throws ClassCastException
        // otherwise.
        return new FragmentForgotPasswordBinding((LinearLayout) rootView, phoneEdit);
    }
}
