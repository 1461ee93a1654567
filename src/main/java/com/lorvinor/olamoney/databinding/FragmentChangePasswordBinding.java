/*
 * Gives typed access to the views of the change-password fragment layout, so callers read fields
 * instead of repeating id lookups. Instances come only from the static inflate overloads or from
 * bind: inflate builds the tree from R.layout.fragment_change_password and passes it to bind,
 * which resolves each required child by id and hands them all to the private constructor. Every
 * field is final and set once, so the binding describes the tree as it was when bound. A missing
 * child stops binding with an exception naming that id.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.R;

public final class FragmentChangePasswordBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, typed as RelativeLayout to match the cast
     * made in bind.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextInputLayout confirmPasswordLayout;

    @NonNull
    public final EditText confirmPasswordText;

    @NonNull
    public final TextInputLayout currentPasswordLayout;

    @NonNull
    public final RelativeLayout currentPasswordParentLayout;

    @NonNull
    public final EditText currentPasswordText;

    @NonNull
    public final Button currentPasswordToggleButton;

    @NonNull
    public final Button doneButton;

    @NonNull
    public final LinearLayout doneContainer;

    @NonNull
    public final TextInputLayout newPasswordLayout;

    @NonNull
    public final EditText newPasswordText;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private so that every instance passes through bind's checks; it only stores references and
     * validates nothing itself.
     */
    private FragmentChangePasswordBinding(@NonNull RelativeLayout rootView,
            @NonNull TextInputLayout confirmPasswordLayout, @NonNull EditText confirmPasswordText,
            @NonNull TextInputLayout currentPasswordLayout,
            @NonNull RelativeLayout currentPasswordParentLayout,
            @NonNull EditText currentPasswordText, @NonNull Button currentPasswordToggleButton,
            @NonNull Button doneButton, @NonNull LinearLayout doneContainer,
            @NonNull TextInputLayout newPasswordLayout, @NonNull EditText newPasswordText,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.confirmPasswordLayout = confirmPasswordLayout;
        this.confirmPasswordText = confirmPasswordText;
        this.currentPasswordLayout = currentPasswordLayout;
        this.currentPasswordParentLayout = currentPasswordParentLayout;
        this.currentPasswordText = currentPasswordText;
        this.currentPasswordToggleButton = currentPasswordToggleButton;
        this.doneButton = doneButton;
        this.doneContainer = doneContainer;
        this.newPasswordLayout = newPasswordLayout;
        this.newPasswordText = newPasswordText;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's own layout params from the XML are not applied and the view is
     * left unattached, so the caller must place getRoot() itself.
     */
    @NonNull
    public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so that inflate returns the layout's own root rather than
        // the parent; the parent, when given, still supplies layout params for that root.
        View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
        // Attaching is done by hand after inflation; a true attachToParent with a null parent
        // makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the children in a fixed order; the labeled block lets any failed lookup jump to the
     * error path while id still holds the id that failed.
     */
    @NonNull
    public static FragmentChangePasswordBinding bind(@NonNull View rootView) {
        // Declared outside the block so its last value survives the break and can identify the
        // missing view.
        int id;
        missingId: {
            // Example: if confirm_password_layout is found but confirm_password_text is not, id
            // equals R.id.confirm_password_text at the break, and the exception names that
            // resource; only the first missing view in this order is reported.
            id = R.id.confirm_password_layout;
            TextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
            if (confirmPasswordLayout == null) {
                break missingId;
            }

            id = R.id.confirm_password_text;
            EditText confirmPasswordText = ViewBindings.findChildViewById(rootView, id);
            if (confirmPasswordText == null) {
                break missingId;
            }

            id = R.id.current_password_layout;
            TextInputLayout currentPasswordLayout = ViewBindings.findChildViewById(rootView, id);
            if (currentPasswordLayout == null) {
                break missingId;
            }

            id = R.id.current_password_parent_layout;
            RelativeLayout currentPasswordParentLayout = ViewBindings.findChildViewById(rootView, id);
            if (currentPasswordParentLayout == null) {
                break missingId;
            }

            id = R.id.current_password_text;
            EditText currentPasswordText = ViewBindings.findChildViewById(rootView, id);
            if (currentPasswordText == null) {
                break missingId;
            }

            id = R.id.current_password_toggle_button;
            Button currentPasswordToggleButton = ViewBindings.findChildViewById(rootView, id);
            if (currentPasswordToggleButton == null) {
                break missingId;
            }

            id = R.id.done_button;
            Button doneButton = ViewBindings.findChildViewById(rootView, id);
            if (doneButton == null) {
                break missingId;
            }

            id = R.id.done_container;
            LinearLayout doneContainer = ViewBindings.findChildViewById(rootView, id);
            if (doneContainer == null) {
                break missingId;
            }

            id = R.id.new_password_layout;
            TextInputLayout newPasswordLayout = ViewBindings.findChildViewById(rootView, id);
            if (newPasswordLayout == null) {
                break missingId;
            }

            id = R.id.new_password_text;
            EditText newPasswordText = ViewBindings.findChildViewById(rootView, id);
            if (newPasswordText == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded; the cast throws ClassCastException
            // if the root is not a RelativeLayout.
            return new FragmentChangePasswordBinding((RelativeLayout) rootView,
                    confirmPasswordLayout, confirmPasswordText, currentPasswordLayout,
                    currentPasswordParentLayout, currentPasswordText, currentPasswordToggleButton,
                    doneButton, doneContainer, newPasswordLayout, newPasswordText, toolbar);
        }
        // Turns the numeric id into its full resource name so the message is readable; a
        // NullPointerException is raised because a @NonNull field could not be filled.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
