/*
 * Lets the user set a new password for the phone number and token given to newInstance, and sends
 * it with OlaClient.updatePassword, with this fragment as the callback. onClick checks both fields
 * through getValidPassword, shows a wait dialog that cannot be cancelled, then sends the request;
 * onSuccess and onFailure close that dialog and branch on response.which. For 729, a "success"
 * status shows a confirmation whose button posts ResetPasswordSuccessEvent, and any other status
 * or a failure shows an error. For 725, success restarts into OlaMoneyActivity on a fresh task,
 * while failure shows an error whose button posts LoginFailedAfterPasswordUpdateEvent.
 */
package com.lorvinor.olamoney.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.common.LoginAppLogic;
import com.lorvinor.olamoney.events.LoginFailedAfterPasswordUpdateEvent;
import com.lorvinor.olamoney.events.ResetPasswordSuccessEvent;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

public class ResetPasswordFragment extends Fragment implements OlaMoneyCallback, View.OnClickListener {

    private static final String TAG = "ResetPasswordFragment";

    /**
     * Bundle keys that carry the phone number and token from newInstance to onCreateView.
     */
    private static final String PHONE_NUMBER = "phone_number";
    private static final String TOKEN = "token";

    /**
     * Made on each valid continue click, and dismissed by whichever callback handles the result;
     * it stays null until the first such click.
     */
    private WaitDialog mDialog;

    private String mPhoneNumber;
    private String mToken;

    private EditText mNewPasswordEdit;
    private EditText mReEnterPasswordEdit;

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private OlaClient mOlaClient;

    /**
     * TextUtils.isEmpty is true for both null and "", so either kind of missing value throws
     * before any fragment is built.
     */
    public static ResetPasswordFragment newInstance(String phoneNumber, String token) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("phone number or token can't be empty");
        }
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBER, phoneNumber);
        args.putString(TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to rebuild the fragment; callers should use
     * newInstance so the arguments get set.
     */
    public ResetPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password, container, false);
        mNewPasswordEdit = (EditText) v.findViewById(R.id.new_password_edit);
        mReEnterPasswordEdit = (EditText) v.findViewById(R.id.re_enter_password_edit);
        // Arguments are read here rather than in onCreate, so mPhoneNumber and mToken are only set
        // once the view exists.
        if (getArguments() != null) {
            mPhoneNumber = getArguments().getString(PHONE_NUMBER);
            mToken = getArguments().getString(TOKEN);
        }
        Utils.showKeyboard(mNewPasswordEdit);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continue_button) {
            String password = getValidPassword();
            if (password != null) {
                mDialog = WaitDialog.newInstance(R.string.updating_password);
                mDialog.setCancelable(false);
                // The dialog is only shown while the host activity is alive; if showing it still
                // throws IllegalStateException, the error is logged and the request below goes out
                // anyway, without the dialog.
                if (getActivity() != null && !getActivity().isFinishing() && getFragmentManager() != null) {
                    try {
                        mDialog.show(getFragmentManager(), null);
                    } catch (IllegalStateException e) {
                        OlaLog.e(TAG, "ResetPasswordFragment dialog show issue ", e);
                    }

                }
                EventsManager.tagEvent("Reset password click event");
                mOlaClient.updatePassword(mPhoneNumber, mToken, password, this);
            }
        }
    }

    /**
     * Returns the password only when it is non-empty, equals the re-entered text and passes
     * LoginAppLogic.isValidPassword; otherwise it shows a toast and returns null. For example,
     * "abc" against "abd" gives the enter_same_password toast, and an empty first field gives the
     * instruction toast whatever the second field holds. It also returns null, with no toast,
     * before the views exist.
     */
    private String getValidPassword() {
        if (mNewPasswordEdit != null && mReEnterPasswordEdit != null) {
            String password = mNewPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Utils.showCustomTextToast(getContext(), getString(R.string.password_instruction));
            } else if (password.equals(mReEnterPasswordEdit.getText().toString())) {
                if (LoginAppLogic.isValidPassword(password)) {
                    return password;
                }
                Utils.showCustomTextToast(getContext(), getString(R.string.password_instruction));
            } else {
                Utils.showCustomTextToast(getContext(), getString(R.string.enter_same_password));
            }
        }
        return null;
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Results that arrive after the fragment is detached are dropped, since getString and the
        // dialogs below need a context.
        if (!isAdded()) {
            return;
        }
        if (mDialog != null && mDialog.isAdded()) {
            mDialog.dismissAllowingStateLoss();
        }
        if (response.which == 729) {
            // If data is not a BareBoneResponse, the only visible effect is that the wait dialog
            // closes.
            if (response.data instanceof BareBoneResponse) {
                if ("success".equalsIgnoreCase(((BareBoneResponse) response.data).status)) {
                    EventsManager.tagEvent("Reset password success event");
                    LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.success),
                            getString(R.string.udpate_password_successful), null, (dialog, which) -> {
                                // The event is posted only if the fragment is still added and
                                // resumed when the user presses the dialog button; otherwise the
                                // tap does nothing.
                                if (isAdded() && isResumed()) {
                                    EventBus.getDefault().post(new ResetPasswordSuccessEvent());
                                }
                            });
                } else {
                    showUpdateFailure(response);
                }
            }
        } else if (response.which == 725) {
            EventsManager.tagEvent("login success event");
            if (isAdded()) {
                Intent intent = new Intent(getActivity(), OlaMoneyActivity.class);
                Utils.hideKeyboard(getActivity());
                // NEW_TASK together with CLEAR_TASK makes OlaMoneyActivity the root of a fresh
                // task, so Back cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        // For 729, showUpdateFailure closes the wait dialog itself; the 725 branch below closes it
        // on its own path.
        if (response.which == 729 && isAdded()) {
            showUpdateFailure(response);
        } else if (response.which == 725) {
            EventsManager.tagEvent("login failure event");
            if (isAdded()) {
                if (mDialog != null && mDialog.isAdded()) {
                    mDialog.dismissAllowingStateLoss();
                }
                // When the server gives no message, the generic login_fail text is shown instead
                // of an empty body.
                if (TextUtils.isEmpty(response.message)) {
                    LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.sorry_header),
                            getString(R.string.login_fail), null, mDialogClickListener);
                } else {
                    LollipopAlertDialog.showInfoDialog(getContext(), getResources().getString(R.string.sorry_header),
                            response.message, null, mDialogClickListener);
                }
            }
        }
    }

    /**
     * Shared by the 729 branch of onSuccess, when the status is not "success", and by the 729
     * branch of onFailure: it closes the wait dialog and shows the server message or the
     * could_not_update fallback.
     */
    private void showUpdateFailure(OlaResponse response) {
        EventsManager.tagEvent("Reset password fail event");
        if (mDialog != null && mDialog.isAdded()) {
            mDialog.dismissAllowingStateLoss();
        }
        String message = TextUtils.isEmpty(response.message) ? getString(R.string.could_not_update) : response.message;
        LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.failed), message, getString(com.lorvinor.olamoneyrest.R.string.okay), null);
    }

    /**
     * Button handler for the 725 failure dialogs; pressing it posts
     * LoginFailedAfterPasswordUpdateEvent.
     */
    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EventBus.getDefault().post(new LoginFailedAfterPasswordUpdateEvent());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mOlaClient = OlaClient.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOlaClient = null;
    }
}
