/*
 * Lets the user change their password: the current, new and confirm fields are checked locally
 * when the done button is tapped, and the change request goes to OlaClient with this fragment as
 * its callback only if every check passes. While the request runs, a non-cancelable progress
 * dialog blocks input. onSuccess or onFailure then dismisses it and shows a logout dialog, an
 * inline error on the current-password field, or a toast. Two TextWatchers clear stale inline
 * errors as the user types, cap the new and confirm fields at PASSWORD_LENGTH characters, and
 * offer the current-password toggle only while that field has text. The mShowing*Error flags are
 * shared state that record which inline errors are set, so the watchers and resetErrors clear only
 * those.
 */
package com.lorvinor.olamoney.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.common.LoginAppLogic;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.ChangePasswordResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.Utils;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {


    /**
     * Upper bound for the new and confirm fields; the shared watcher trims anything longer down to
     * exactly this many characters.
     */
    private static final int PASSWORD_LENGTH = 15;
    private TextInputLayout mCurrentTextInputLayout;
    private EditText mCurrentEditText;
    private Button mCurrentToggleButton;
    /**
     * True while the current password is shown as plain text; the toggle button flips it, and it
     * is forced back to false when the field is emptied.
     */
    private boolean isCurrentPasswordVisible;
    /**
     * Records that an inline error is set on the current-password layout, so its watcher clears it
     * on the next edit; resetErrors does not touch this flag.
     */
    private boolean mShowingCurrentError;

    private TextInputLayout mNewTextInputLayout;
    private EditText mNewEditText;
    private boolean mShowingNewError;

    private TextInputLayout mConfirmTextInputLayout;
    private EditText mConfirmEditText;
    private boolean mShowingConfirmError;

    /**
     * Exists only after a request has been sent, which is why both callbacks null-check it before
     * dismissing.
     */
    private ProgressDialog mProgressDialog;

    public static ChangePasswordFragment getInstance() {
        return new ChangePasswordFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_change_password, container, false);

        final Toolbar toolbar = v.findViewById(R.id.toolbar);
        mCurrentTextInputLayout = v.findViewById(R.id.current_password_layout);
        mCurrentEditText = v.findViewById(R.id.current_password_text);
        mCurrentToggleButton = v.findViewById(R.id.current_password_toggle_button);
        mNewTextInputLayout = v.findViewById(R.id.new_password_layout);
        mNewEditText = v.findViewById(R.id.new_password_text);
        mConfirmTextInputLayout = v.findViewById(R.id.confirm_password_layout);
        mConfirmEditText = v.findViewById(R.id.confirm_password_text);
        final Button doneButton = v.findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);
        // Routes the toolbar back arrow through the activity's back dispatcher so it behaves like
        // a system back press.
        toolbar.setNavigationOnClickListener(view -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
        mCurrentEditText.addTextChangedListener(mCurrentPasswordTextListener);
        mNewEditText.addTextChangedListener(mNewPasswordListener);
        // The new and confirm fields share one watcher, which picks the field to trim by checking
        // focus rather than by which field fired.
        mConfirmEditText.addTextChangedListener(mNewPasswordListener);
        mCurrentToggleButton.setOnClickListener(this);
        // Resize mode lets the window shrink around the keyboard; onDestroyView sets a different
        // mode when this view goes away.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        Utils.showKeyboard(mCurrentEditText);
        return v;
    }

    /**
     * Clears only the new and confirm errors, and only when their flags say an error is set; the
     * current-password error is left to its own watcher. Called before each submit and on every
     * edit of the new or confirm field.
     */
    private void resetErrors() {
        if (mShowingNewError) {

            mNewTextInputLayout.setError(null);
            mNewTextInputLayout.setErrorEnabled(false);
            mShowingNewError = false;
        }

        if (mShowingConfirmError) {
            mConfirmTextInputLayout.setError(null);
            mConfirmTextInputLayout.setErrorEnabled(false);
            mShowingConfirmError = false;
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Switching between the masked text type and the visible-password type hides or shows the
        // characters; the label names the action the next tap will perform.
        if (id == R.id.current_password_toggle_button) {
            if (isCurrentPasswordVisible) {
                mCurrentEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                isCurrentPasswordVisible = false;
                // Keeps the cursor at the end of the text after the input type changes.
                mCurrentEditText.setSelection(mCurrentEditText.length());
                mCurrentToggleButton.setText(R.string.show);

            } else {
                mCurrentEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                isCurrentPasswordVisible = true;
                mCurrentEditText.setSelection(mCurrentEditText.length());
                mCurrentToggleButton.setText(R.string.hide);

            }


        } else if (id == R.id.done_button) {

            // The checks run in a fixed order, and each failing check sets one inline error and
            // returns, so at most one new error appears per tap. Example: current "a", new "abc",
            // confirm "abd" pass the three empty checks, fail the match check, and isValidPassword
            // is never called.
            resetErrors();

            String currentPassword = mCurrentEditText.getText().toString();

            if (TextUtils.isEmpty(currentPassword)) {
                mCurrentTextInputLayout.setError(getString(R.string.field_empty_error));
                mShowingCurrentError = true;
                return;
            }

            String newPassword = mNewEditText.getText().toString();

            if (TextUtils.isEmpty(newPassword)) {
                mNewTextInputLayout.setError(getString(R.string.field_empty_error));
                mShowingNewError = true;
                return;
            }

            String confirmPassword = mConfirmEditText.getText().toString();

            if (TextUtils.isEmpty(confirmPassword)) {
                mConfirmTextInputLayout.setError(getString(R.string.field_empty_error));
                mShowingConfirmError = true;
                return;
            }

            if (!newPassword.equals(confirmPassword)) {
                mConfirmTextInputLayout.setError(getString(R.string.enter_same_password));
                mShowingConfirmError = true;
                return;
            }

            // The password rules live in LoginAppLogic and are checked only once both fields
            // match, so this error always lands on the new field.
            if (!LoginAppLogic.isValidPassword(newPassword)) {
                mNewTextInputLayout.setError(getString(R.string.password_invalid));
                mShowingNewError = true;
                return;
            }

            Utils.hideKeyboard(getActivity());
            // The request is sent before the dialog appears; its result comes back through
            // onSuccess or onFailure on this fragment.
            OlaClient.getInstance(getContext()).changePassword(currentPassword, newPassword, confirmPassword, this);
            mProgressDialog = new ProgressDialog(getContext());
            // Not cancelable, so the user cannot dismiss it; only the callbacks close it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    public void onSuccess(OlaResponse olaResponse) {

        // A response is handled only when its which equals 734 and the fragment is still attached;
        // every other response is ignored here.
        if(isAdded() && olaResponse !=null && olaResponse.which == 734){

            if(mProgressDialog!=null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }

            if(olaResponse.data instanceof com.lorvinor.olamoneyrest.models.responses.ChangePasswordResponse){
                com.lorvinor.olamoneyrest.models.responses.ChangePasswordResponse changePasswordResponse
                        = (com.lorvinor.olamoneyrest.models.responses.ChangePasswordResponse)olaResponse.data;

                // The literal comes first and case is ignored, so a null status reaches the
                // default failure message and a null reason reaches the generic failure branch,
                // neither of them throwing.
                if("success".equalsIgnoreCase(changePasswordResponse.status)){
                    showLogoutMessage();
                }else if("failure".equalsIgnoreCase(changePasswordResponse.status)){
                    // A wrong current password is shown inline on that field rather than as a
                    // toast; the flag lets its watcher clear the error on the next edit.
                    if("INCORRECT_PASSWORD".equalsIgnoreCase(changePasswordResponse.reason)){
                        mCurrentTextInputLayout.setError(getString(R.string.incorrect_current_password));
                        mShowingCurrentError = true;
                    }else{

                        // Other failures prefer the server's text and fall back to the local
                        // message when that text is null or empty.
                        if(!TextUtils.isEmpty(changePasswordResponse.text)){
                            showFailureMessage(changePasswordResponse.text);
                        }else{
                            showFailureMessage(getString(R.string.password_not_changed));
                        }
                    }
                }else {
                    // A status that is neither success nor failure, in any letter case, is
                    // reported with the default message.
                    showFailureMessage(getString(R.string.password_not_changed));
                }

            }else{
                // A payload of any other type is treated as a failed change and reported with the
                // default message.
                showFailureMessage(getString(R.string.password_not_changed));
            }
        }

    }

    @Override
    public void onFailure(OlaResponse olaResponse) {

        // Same which and attachment filter as onSuccess. The toast text is taken, in order, from
        // the ErrorResponse message, then the response's own message, then the default string,
        // each used only if it is non-empty.
        if(isAdded() && olaResponse!=null && olaResponse.which == 734){

            if(mProgressDialog!=null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }

            String message;
            if (olaResponse.data instanceof ErrorResponse
                    && !TextUtils.isEmpty(((ErrorResponse) olaResponse.data).message)) {
                ErrorResponse errorResponse = (ErrorResponse)olaResponse.data;
                message = errorResponse.message;
            } else if (!TextUtils.isEmpty(olaResponse.message)) {
                message = olaResponse.message;
            } else {
                message = getString(R.string.password_not_changed);
            }
            showFailureMessage(message);
        }
    }

    /**
     * Watches the current-password field: any edit clears its inline error, and whether the field
     * is empty decides whether the show/hide toggle is offered.
     */
    private final TextWatcher mCurrentPasswordTextListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mShowingCurrentError) {
                mCurrentTextInputLayout.setError(null);
                mCurrentTextInputLayout.setErrorEnabled(false);
                mShowingCurrentError = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the field hides the toggle and resets it to the masked state and "show"
            // label, so the next typed text starts hidden.
            if (s.length() == 0) {
                if (mCurrentToggleButton.getVisibility() == View.VISIBLE) {
                    mCurrentToggleButton.setText(R.string.show);
                    mCurrentToggleButton.setVisibility(View.GONE);
                    mCurrentEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    isCurrentPasswordVisible = false;
                }
            } else {
                // Any text makes the toggle available again.
                if (mCurrentToggleButton.getVisibility() == View.GONE) {
                    mCurrentToggleButton.setVisibility(View.VISIBLE);
                }
            }
        }

    };

    private final TextWatcher mNewPasswordListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // An edit to either field clears both the new and confirm errors, since changing one
            // can fix a mismatch reported on the other.
            resetErrors();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Length cap. Example: typing a 16th character gives a length of 16, which is over 15,
            // so the characters from index 15 onward are deleted, leaving 15.
            if (s.length() > PASSWORD_LENGTH) {
                EditText currentEditText = null;
                TextInputLayout currentTextInputLayout = null;
                // The focused field is taken to be the one being typed in; if neither field has
                // focus, nothing is trimmed.
                if(mNewEditText.hasFocus()){
                    currentEditText = mNewEditText;
                    currentTextInputLayout = mNewTextInputLayout;
                }else if(mConfirmEditText.hasFocus()){
                    currentEditText = mConfirmEditText;
                    currentTextInputLayout = mConfirmTextInputLayout;
                }
                if (currentEditText != null) {
                    // setText re-enters this watcher: beforeTextChanged runs resetErrors, and
                    // afterTextChanged sees a length of 15, which is not over the limit, so the
                    // nested pass stops there.
                    currentEditText.setText(s.delete(PASSWORD_LENGTH, s.length()));
                    currentEditText.setSelection(currentEditText.getText().length());
                    // The length error is set after setText because the nested resetErrors call
                    // would otherwise clear it at once.
                    currentTextInputLayout.setError(getString(R.string.password_length_error));
                    if (currentEditText == mNewEditText) {
                        mShowingNewError = true;
                    } else if (currentEditText == mConfirmEditText) {
                        mShowingConfirmError = true;
                    }
                }
            }

        }
    };

    /**
     * Shown after a successful change. Back and outside touches cannot cancel it, so the only way
     * out is the okay button, which logs out through OlaClient if the fragment is still attached.
     */
    private void showLogoutMessage() {
        AlertDialog dialog = LollipopAlertDialog.showInfoDialog(getContext(),
                getString(R.string.password_changed),
                getString(R.string.password_change_success_msg),
                getString(com.lorvinor.olamoneyrest.R.string.okay),
                (dialogInterface, i) -> {
                        if(isAdded()) {
                            OlaClient.getInstance(getContext()).logout(true);
                        }
                });
        // The null check covers the case where no dialog is returned; the non-cancelable settings
        // apply only to a real dialog.
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

    }

    private void showFailureMessage(String message) {
        Utils.showCustomTextToast(getContext(), message);
    }

    @Override
    public void onDestroyView() {
        if(getActivity()!=null) {
            Utils.hideKeyboard(getActivity());
            if(getActivity().getWindow()!=null) {
                // Replaces the resize mode set in onCreateView with no adjustment and a hidden
                // keyboard once this screen's view is gone.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
        super.onDestroyView();
    }
}
