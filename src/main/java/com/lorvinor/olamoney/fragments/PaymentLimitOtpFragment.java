/*
 * Collects a six-digit OTP that confirms a pending payment-limit request, either typed by the user
 * or pulled from an incoming SMS, and sends it to the server for validation. newInstance puts the
 * reference id and success text into the arguments, and inflateView reads the id, gets the client,
 * starts SMS reading and wires up the buttons. Both the typed path and the SMS path call
 * validatePaymentLimitsOTP with this fragment as the callback. onSuccess and onFailure then use
 * response.which to close the progress dialog, show errors, or show a success dialog whose action
 * posts PaymentLimitOtpValidatedEvent on the EventBus.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.common.AutoVerifyOtpAppLogic;
import com.lorvinor.olamoney.events.PaymentLimitOtpValidatedEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PaymentLimitsResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * The fragment is both the click listener and the network callback, so resend and validate replies
 * reach the same onSuccess and onFailure methods and are told apart only by response.which.
 */
public class PaymentLimitOtpFragment extends BaseOtpFragment implements View.OnClickListener, OlaMoneyCallback {

    private static final String REFERENCE_ID = "ref_id";
    private static final String SUCCESS_STRING = "success_string";

    private static final int OTP_LENGTH = 6;

    /**
     * The reference id is sent with every validate and resend call, and it stays 0 when no
     * arguments were supplied.
     */
    private long mReferenceId;
    private OlaClient mOlaClient;

    /**
     * The success string is only read once validation succeeds, where it becomes the text of the
     * success dialog.
     */
    public static PaymentLimitOtpFragment newInstance(long ref, String successString) {
        Bundle args = new Bundle();
        args.putLong(REFERENCE_ID, ref);
        args.putString(SUCCESS_STRING, successString);
        PaymentLimitOtpFragment paymentLimitOtpFragment = new PaymentLimitOtpFragment();
        paymentLimitOtpFragment.setArguments(args);
        return paymentLimitOtpFragment;
    }

    @Override
    protected void inflateView(View rootView) {
        TextView otpDescription = getOtpDescriptionText();
        View continueButtonBox = rootView.findViewById(R.id.otp_continue_button_container);
        final Button otpContinueButton = (Button) rootView.findViewById(R.id.otp_continue_button);
        // The button stays disabled until the text watcher below sees at least one character.
        otpContinueButton.setEnabled(false);

        mToolbar.setTitle(R.string.verify);
        otpDescription.setText(getString(R.string.enter_otp_descriptive_content_bank, SessionInfo.getInstance(getContext()).getPhoneNumber()));

        continueButtonBox.setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.resend_button).setOnClickListener(this);

        otpContinueButton.setText(R.string.verify);
        otpContinueButton.setOnClickListener(this);

        if (getArguments() != null) {
            mReferenceId = getArguments().getLong(REFERENCE_ID, 0);
        }

        // mOlaClient is only set here, so clicks and SMS handling depend on this method having run
        // first.
        mOlaClient = OlaClient.getInstance(requireContext());

        startAutoReadingMessage(0, false);

        getOtpEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button, and length is checked only on click, so
                // typing "123" enables it but tapping it shows the invalid-OTP toast.
                if (s.length() > 0) {
                    otpContinueButton.setEnabled(true);
                } else {
                    otpContinueButton.setEnabled(false);
                }
            }
        });

    }

    @Override
    protected void onMessageReceived(Object[] pdus) {
        // Each PDU is decoded on its own. A message counts only if its lowercased body contains
        // both "ola money" and "otp", and lowercasing with Locale.ENGLISH keeps that check
        // independent of the device locale.
        final int len = pdus.length;
        final SmsMessage[] messages = new SmsMessage[len];
        for (int i = 0; i < len; i++) {
            String otp = null;
            String fullMessage;
            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            fullMessage = messages[i].getDisplayMessageBody();
            if (!TextUtils.isEmpty(fullMessage) && fullMessage.toLowerCase(Locale.ENGLISH).contains("ola money") && fullMessage.toLowerCase(Locale.ENGLISH).contains("otp")) {
                otp = AutoVerifyOtpAppLogic.extractOTP(fullMessage);
                if (!TextUtils.isEmpty(otp)) {
                    // Only an extracted code of exactly getOtpLength() characters is accepted. A
                    // four-digit code, for example, shows a toast, and the loop moves on to the
                    // next PDU.
                    if (otp.length() == getOtpLength()) {
                        getOtpEditText().setText(otp);//Auto Fill Code
                        EventsManager.tagEvent("Payment Limit OTP auto read event");
                        // The SMS path sends the OTP at once without waiting for a tap, and the
                        // stop call plus break mean only the first matching PDU is submitted.
                        mOlaClient.validatePaymentLimitsOTP(otp, mReferenceId, PaymentLimitOtpFragment.this);
                        stopAutoReadingMessage();
                        break;
                    } else {
                        Utils.showCustomTextToast(getContext(), getString(R.string.invalid_otp_6));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resend_button) {
            // The null check covers clicks arriving before inflateView has created the client.
            if (mOlaClient != null) {
                EventsManager.tagEvent("Resend Payment Limit OTP click event");
                showDialog(R.string.requesting_resend);
                mOlaClient.resendPaymentLimitsOTP(mReferenceId, this);
            }
        } else if (id == R.id.otp_continue_button) {
            if (mOlaClient != null && getOtpEditText() != null) {
                String otp = getOtpEditText().getText().toString();
                // For example, "12345" has length 5, not 6, so it gets a toast and no request is
                // sent.
                if (otp.length() == getOtpLength()) {
                    EventsManager.tagEvent("Validate Payment Limit OTP click event");
                    showDialog(R.string.wait_for_otp);
                    mOlaClient.validatePaymentLimitsOTP(otp, mReferenceId, PaymentLimitOtpFragment.this);
                } else {
                    Utils.showCustomTextToast(getContext(), getString(R.string.invalid_otp_6));
                }
            }
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {

        // The callback can arrive after the fragment is detached, and getString would then throw
        // because there is no attached context.
        if (!isAdded() || response == null) {
            return;
        }

        // 745: resend OTP request, 744: validate OTP request
        if (response.which == 745) {
            dismissDialog();

        } else if (response.which == 744) {
            dismissDialog();

            // Success needs at least one of the two limits to be non-null. Otherwise only a
            // failure event is tagged and the user stays on this screen with the dialog already
            // closed.
            if (response.data instanceof PaymentLimitsResponse) {
                PaymentLimitsResponse paymentLimitsResponse = (PaymentLimitsResponse) response.data;
                if (paymentLimitsResponse.bankPaymentLimit != null || paymentLimitsResponse.peerPaymentLimit != null) {
                    EventsManager.tagEvent("Validate Payment Limit OTP success event");
                    // The event is posted only when the success dialog's action runs, not when the
                    // response arrives, and the dialog text is null if there are no arguments.
                    showSuccessDialog(getArguments() == null ? null : getArguments().getString(SUCCESS_STRING), () -> EventBus.getDefault().post(new PaymentLimitOtpValidatedEvent(0, paymentLimitsResponse)));
                } else {
                    EventsManager.tagEvent("Validate Payment Limit OTP failure event");
                }
            }

        }

    }

    @Override
    public void onDestroyView() {
        // The soft keyboard opened by the OTP field is hidden before the base class tears the view
        // down.
        Utils.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded() || response == null) {
            return;
        }

        if (response.which == 745) {
            Utils.showCustomTextToast(getContext(), getString(R.string.otp_request_failed));
            dismissDialog();
        } else if (response.which == 744) {
            EventsManager.tagEvent("Validate Payment Limit OTP failure event");
            dismissDialog();

            // The generic message is used unless the server sent an ErrorResponse with a non-empty
            // message; an empty message falls back to this text.
            String msg = getString(com.lorvinor.olamoneyrest.R.string.something_went_wrong);
            if (response.data instanceof ErrorResponse && !TextUtils.isEmpty(((ErrorResponse) response.data).message)) {
                msg = ((ErrorResponse) response.data).message;
            }

            // With a null listener, OK only closes the dialog, so the user can retry or request a
            // resend.
            LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.alert), msg, getString(com.lorvinor.olamoneyrest.R.string.okay), null);
        }

    }

    /**
     * The SMS check and the button check both read this value, so changing OTP_LENGTH changes both
     * paths.
     */
    @Override
    protected int getOtpLength() {
        return OTP_LENGTH;
    }
}
