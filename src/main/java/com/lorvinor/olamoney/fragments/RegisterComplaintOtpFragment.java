/*
 * Handles the OTP step of complaint registration. newInstance requires a non-empty phone number
 * and verification id and stores them as arguments, which inflateView reads back. A text watcher
 * enables the host activity's button container only when the input is exactly six characters long.
 * A continue tap, or an incoming SMS containing an OTP, passes the code to the activity's
 * registerComplaint. A resend tap requests a new OTP through the client with this fragment as the
 * callback, and the failure codes then show toasts. mActivity is set in onActivityCreated only
 * when the host is ComplaintOTPConfirmationActivity, and the watcher, continue and SMS paths all
 * call it.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.activities.ComplaintOTPConfirmationActivity;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.common.AutoVerifyOtpAppLogic;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

public class RegisterComplaintOtpFragment extends BaseOtpFragment implements OlaMoneyCallback, View.OnClickListener {
    private static final String TAG = "RegisterComplaintOtpFragment";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String VERIFICATION_ID = "verification_id";
    /**
     * Must agree with getOtpLength and the literal 6 in onClick, which repeat this value.
     */
    private static final int OTP_LENGTH = 6;
    private EditText mOtpNumberInput;
    private String mPhoneNumber;
    private String mVerificationId;
    private ComplaintOTPConfirmationActivity mActivity;
    private OlaClient mOlaClient;
    private TextWatcher mOtpTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enabling depends on exact length. With 5 characters the container is disabled, with
            // 6 it is enabled, and with 7 it is disabled again.
            if (s.length() == OTP_LENGTH) {
                mActivity.setButtonContainerEnabled(true);
            } else {
                mActivity.setButtonContainerEnabled(false);
            }
        }
    };

    public static RegisterComplaintOtpFragment newInstance(final String phoneNumber, final String verificationId) {
        // Empty or null values are rejected with IllegalArgumentException before any fragment is
        // created.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verificationId)) {
            throw new IllegalArgumentException("phone number or verification id can't be empty");
        }

        RegisterComplaintOtpFragment fragment = new RegisterComplaintOtpFragment();
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBER, phoneNumber);
        args.putString(VERIFICATION_ID, verificationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void inflateView(View view) {
        mOlaClient = OlaClient.getInstance(getContext());

        TextView subDescText = view.findViewById(R.id.enter_otp_description_text);
        mOtpNumberInput = view.findViewById(R.id.otp_number_input);
        Button resendButton = view.findViewById(R.id.resend_button);

        // With no arguments both fields stay null, and the description is formatted with a null
        // number.
        if (getArguments() != null) {
            Bundle args = getArguments();
            mPhoneNumber = args.getString(PHONE_NUMBER);
            mVerificationId = args.getString(VERIFICATION_ID);
        }

        subDescText.setText(getResources().getString(R.string.enter_otp_descriptive_content, mPhoneNumber));
        mOtpNumberInput.addTextChangedListener(mOtpTextWatcher);
        resendButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ComplaintOTPConfirmationActivity) {
            mActivity = (ComplaintOTPConfirmationActivity) getActivity();
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {

    }

    @Override
    public void onFailure(OlaResponse response) {
        // The isAdded check matters because getString and getContext need an attached fragment
        // once the response arrives late.
        if (isAdded()) {
            // 732: OTP request failed, 733: OTP verification failed
            if (response.which == 732) {
                dismissDialog();
                Utils.showCustomTextToast(getContext(), getString(R.string.otp_request_failed));
            } else if (response.which == 733) {
                EventsManager.tagEvent("OTP verify fail event");
                dismissDialog();
                // When the data is not an ErrorResponse, the dialog is still dismissed but no
                // toast is shown. An empty message falls back to the generic validation text.
                if (response.data instanceof ErrorResponse) {
                    String errorMessage = ((ErrorResponse) response.data).message;
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Utils.showCustomTextToast(getContext(), errorMessage);
                    } else {
                        Utils.showCustomTextToast(getContext(), getString(R.string.otp_validation_fail));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resend_button) {
            // Resend goes ahead only when both the client and a non-empty number are available.
            if (mOlaClient != null && mPhoneNumber != null && !TextUtils.isEmpty(mPhoneNumber)) {
                EventsManager.tagEvent("resend OTP click event");
                showDialog(R.string.requesting_resend);
                // request password reset OTP
                mOlaClient.requestPasswordResetOtp(mPhoneNumber, this);
            }
        } else if (id == R.id.continue_button) {
            // Empty input is ignored without feedback. Input of any length other than six shows
            // the invalid-OTP toast instead of registering.
            if (mOtpNumberInput != null && !TextUtils.isEmpty(mOtpNumberInput.getText()) && !TextUtils.isEmpty(mPhoneNumber)) {
                if (mOtpNumberInput.getText().length() == 6) {
                    mActivity.registerComplaint(mOtpNumberInput.getText().toString());
                } else {
                    Utils.showCustomTextToast(getContext(), getString(R.string.invalid_otp));
                }
            }
        }
    }

    @Override
    protected void onMessageReceived(Object[] pdus) {
        // Each PDU is decoded in turn, and only bodies that contain "otp" in any case are checked
        // for a code. A found code fills the input, stops auto-reading and registers right away.
        final SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            String messageBody = messages[i].getDisplayMessageBody();
            //CHECK IF MESSAGE BODY CONTAINS OTP
            if (!TextUtils.isEmpty(messageBody) && messageBody.toLowerCase().contains("otp")) {
                String otp = AutoVerifyOtpAppLogic.extractOTP(messageBody);
                if (!TextUtils.isEmpty(otp)) {
                    getOtpEditText().setText(otp);
                    stopAutoReadingMessage();
                    mActivity.registerComplaint(otp);
                }
            }
        }
    }

    /**
     * Returns the current input as typed, whether or not it is six characters long.
     */
    public String getOtp() {
        return mOtpNumberInput.getText().toString();
    }

    @Override
    public int getOtpLength() {
        return 6;
    }
}
