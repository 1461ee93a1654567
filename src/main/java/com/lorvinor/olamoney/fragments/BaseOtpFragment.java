package com.lorvinor.olamoney.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

/**
 * This is a base fragment from which other Otp fragments can be inherited and
 * boiler plate code can be avoided across multiple cases of Otp.
 */
public abstract class BaseOtpFragment extends Fragment {

    private static final String TAG = "BaseOtpFragment";

    /** THis represents request code of sms permissions */
    private static final int SMS_PERMISSION_REQUEST = 9090;

    /**This is root view of each fragment implementing base fragment*/
    private View mView;

    /**This is toolbar in each fragment implementing base fragment*/
    Toolbar mToolbar;

    /**This is progress dialog when reading auto otp*/
    private WaitDialog mDialog;

    /**
     * Reads the raw "pdus" extra and leaves decoding to subclasses. A missing bundle is ignored
     * silently; missing pdus are only logged.
     */
    private final BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");

                if (pdus == null) {
                    OlaLog.i(TAG, "Message could not be read");
                    return;
                }

                onMessageReceived(pdus);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_otp, container, false);

        mToolbar = mView.findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(v -> handleBackPress());

        // The callback is tied to the view lifecycle owner, so it is removed with the view.
        // Toolbar and system back share handleBackPress.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        };
        requireActivity().getOnBackPressedDispatcher().
                addCallback(getViewLifecycleOwner(), callback);

        // The subclass views are set up first; the length filter and keyboard are applied after
        // them.
        inflateView(mView);
        setOtpLength();

        // Posted so the edit text is attached and laid out before the keyboard is requested.
        getOtpEditText().post(() -> Utils.showKeyboard(getOtpEditText()));
        return mView;
    }

    /**
     * Pops one back stack entry if any exist; otherwise the whole activity finishes.
     */
    private void handleBackPress() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }
    /**
     * This method retrieves OTP edit text of the view
     *
     * @return Edit text of the view
     */
    @NonNull
    EditText getOtpEditText() {
        // These lookups need mView, so they are valid only after onCreateView.
        return mView.findViewById(R.id.otp_number_input);
    }

    /**
     * This method retrieves resend button of the view
     *
     * @return Button of the view
     */
    @NonNull
    Button getResendButton() {
        return mView.findViewById(R.id.resend_button);
    }

    /**
     * This method retrieves otp description text of the view
     *
     * @return Text view for the otp description
     */
    @NonNull
    TextView getOtpDescriptionText() {
        return mView.findViewById(R.id.enter_otp_description_text);
    }

    /** Sets OTP length as returned by child classes
     */
    private void setOtpLength() {
        // Replaces any filters already on the field. getOtpLength() sets the maximum character
        // count.
        getOtpEditText().setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(getOtpLength())
        });
    }

    /**
     * Starts auto reading message
     *
     * @param timeout - timeout for the auto sms reading
     */
    boolean startAutoReadingMessage(long timeout, boolean animate) {
        // Returns true only when a dialog animation has been started or deferred to the dialog's
        // show listener.
        boolean animationStarted = false;
        boolean receiver = false;
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            getActivity().registerReceiver(mSmsReceiver, filter);
            receiver = true;
        }

        // Without an activity there is no receiver, so any dialog is simply dismissed.
        if (!receiver) {
            dismissDialog();
        } else if (timeout > 0) {
            if (mDialog == null || !mDialog.isAdded()) {
                WaitDialog.OnDialogShowListener listener = null;
                if (animate) {
                    // For a new dialog, the animation waits until the dialog is shown, since it
                    // needs mDialog to be displayed.
                    listener = () -> startDialogAnimation(timeout);
                    animationStarted = true;
                }

                showDialog(R.string.wait, listener);
            } else {
                mDialog.setText(R.string.wait);
            }

            if (animate && !animationStarted) {
                if (mDialog != null && mDialog.isAdded()) {
                    startDialogAnimation(timeout);
                    return true;
                } else if (mDialog == null) {
                    stopAutoReadingMessage();
                    dismissDialog();
                }
            } else if (!animate){
                // Without animation, the dialog closes and the receiver is unregistered after
                // timeout milliseconds.
                new Handler().postDelayed(() -> {
                    dismissDialog();
                    stopAutoReadingMessage();
                }, timeout);
            }
        }

        return animationStarted;
    }

    private void startDialogAnimation(long timeout) {
        mDialog.startAnimationForTime(new Handler(), timeout, () -> {
            dismissDialog();
            stopAutoReadingMessage();
        });
    }

    /**
     * Stops auto reading messages
     */
    void stopAutoReadingMessage() {
        if (getActivity() != null) {
            try {
                // Unregistering throws IllegalArgumentException if the receiver is not registered.
                // Swallowing it makes repeat or early calls harmless.
                getActivity().unregisterReceiver(mSmsReceiver);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Show dialog while reading the otp
     */
    void showDialog(int titleId) {
        showDialog(titleId, null);
    }

    private void showDialog(int titleId, WaitDialog.OnDialogShowListener listener) {
        // mDialog is replaced even when showing is skipped. An IllegalStateException from show,
        // such as after state is saved, is only logged.
        mDialog = WaitDialog.newInstance(titleId);
        mDialog.setCancelable(false);
        if (getActivity() != null && !getActivity().isFinishing() && getFragmentManager() != null) {
            try {
                mDialog.show(getFragmentManager(), null, listener);
            } catch (IllegalStateException e) {
                OlaLog.e(TAG, "BaseOtpFragment dialog show issue ", e);
            }
        }
    }

    /**
     * Dismisses dialog
     */
    void dismissDialog() {
        if (mDialog != null && mDialog.isAdded()) {
            // Allows state loss because delayed callbacks may run after onSaveInstanceState.
            mDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops reading on pause so the receiver does not outlive the visible screen. Delayed
        // callbacks already posted still fire.
        dismissDialog();
        stopAutoReadingMessage();
    }

    void showSuccessDialog(String message, final Runnable runnable) {
        if(getActivity() == null) return;

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_otp_verified, null, false);

        if (!TextUtils.isEmpty(message)) {
            ((TextView) dialogView.findViewById(R.id.otp_verified_message)).setText(message);
        }

        final AlertDialog dialog = LollipopAlertDialog.
            showInfoDialog(getContext(), null, dialogView, null, null, false);
        if (dialog != null) {
            dialog.show();
        }

        Handler handler = new Handler(getActivity().getMainLooper());
        // The runnable always runs after 2000 ms, even if the fragment is no longer resumed, so it
        // must be non-null. The dialog is dismissed whenever it is still showing.
        handler.postDelayed(() -> {
            if (dialog != null && dialog.isShowing()) {
                try {
                    // Dismissing throws IllegalArgumentException if the window is already gone.
                    dialog.dismiss();
                } catch (IllegalArgumentException ignored) {}
            }

            runnable.run();
        }, 2000);

    }

    /**
     * Inflates various views that are required for otp fragment
     */
    protected abstract void inflateView(View holder);

    /**
     * A callback based off to pass back the message received.
     *
     * @param pdus Message units.
     */
    protected void onMessageReceived(Object[] pdus) {
        //child can implement
    }

    /**
     * This returns length of OTP to be filtered while inputting
     */
    protected abstract int getOtpLength();
}
