/*
 * Handles manual OTP entry for a password reset on top of BaseOtpFragment. The phone number and
 * verification id arrive as arguments, fill the description, and are used to resend the code or
 * submit a four-digit one. Replies come back through onSuccess and onFailure, branched on the
 * response's which value; a "success" validation posts ValidatePasswordResetOtpSuccessEvent with
 * the returned token. The OlaClient reference exists only between onAttach and onDetach, and both
 * click actions check it first.
 */
package com.lorvinor.olamoney.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.events.ValidatePasswordResetOtpSuccessEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.ValidateOtpResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

public class ForgotPasswordOtpFragment extends BaseOtpFragment implements OlaMoneyCallback, View.OnClickListener {

    private static final String PHONE_NUMBER = "phone_number";
    private static final String VERIFICATION_ID = "verification_id";
    /**
     * Also returned by getOtpLength and enforced in onClick, so a submitted code must have exactly
     * this many characters.
     */
    private static final int OTP_LENGTH = 4;

    private static final String TAG = ForgotPasswordOtpFragment.class.getSimpleName();

    private String mPhoneNumber;
    private EditText mOtpNumberInput;
    private String mVerificationId;

    /**
     * Both values are required: an empty or null one throws IllegalArgumentException before any
     * fragment is built.
     */
    public static ForgotPasswordOtpFragment newInstance(String number, String verificationId) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(verificationId)) {
            throw new IllegalArgumentException("phone number or verification id can't be empty");
        }

        final ForgotPasswordOtpFragment fragment = new ForgotPasswordOtpFragment();
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBER, number);
        args.putString(VERIFICATION_ID, verificationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the views, reads back the two values stored by newInstance, and formats the phone
     * number into the description text.
     */
    @Override
    public void inflateView(View view) {
        TextView verificationTextView = (TextView) view.findViewById(R.id.enter_otp_description_text);
        mOtpNumberInput = (EditText) view.findViewById(R.id.otp_number_input);
        Button resendOtpButton = (Button) view.findViewById(R.id.resend_button);

        if (getArguments() != null) {
            Bundle arguments = getArguments();
            mPhoneNumber = arguments.getString(PHONE_NUMBER);
            mVerificationId = arguments.getString(VERIFICATION_ID);
        }
        mToolbar.setVisibility(View.GONE);
        verificationTextView.setText(getResources().getString(R.string.enter_otp_descriptive_content, mPhoneNumber));
        Utils.showKeyboard(mOtpNumberInput);
        mOtpNumberInput.addTextChangedListener(mOtpTextWatcher);
        resendOtpButton.setOnClickListener(this);
    }

    @Override
    public int getOtpLength() {
        return OTP_LENGTH;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.resend_button:
                // Resend asks for a fresh OTP for the same number; the new verification id
                // replaces the old one in onSuccess.
                if (olaClient != null && null != mPhoneNumber && !TextUtils.isEmpty(mPhoneNumber)) {
                    EventsManager.tagEvent("resend OTP click event");
                    showDialog(R.string.requesting_resend);
                    olaClient.requestPasswordResetOtp(mPhoneNumber, this);
                }
                break;
            case R.id.continue_button:
                if (olaClient != null && mOtpNumberInput != null
                        && !TextUtils.isEmpty(mOtpNumberInput.getText()) && !TextUtils.isEmpty(mPhoneNumber)) {
                    // Length must match exactly: "123" or "12345" shows the invalid-OTP toast and
                    // sends no request.
                    if (mOtpNumberInput.getText().length() == OTP_LENGTH) {
                        EventsManager.tagEvent("OTP verify click event");
                        showDialog(R.string.wait_for_otp);
                        // Sends the current mVerificationId, which a resend may have replaced
                        // since the fragment was created.
                        olaClient.validateForgotOtp(mPhoneNumber, mVerificationId, mOtpNumberInput.getText().toString(), this);
                    } else {
                        Utils.showCustomTextToast(getContext(), getString(R.string.invalid_otp));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(OlaResponse olaResponse) {
        if (!isAdded()) {
            return;
        }
        if (olaResponse.which == 732) {
            dismissDialog();
            if (olaResponse.data instanceof BareBoneResponse) {
                // Later validations send this newer id; a response without BareBoneResponse data
                // leaves the old id in place.
                mVerificationId = ((BareBoneResponse) olaResponse.data).verificationId;
            }
            Utils.showCustomTextToast(getContext(), getString(R.string.otp_request_sent));
        } else if (olaResponse.which == 733) {
            if (olaResponse.data instanceof ValidateOtpResponse) {
                dismissDialog();
                final ValidateOtpResponse resetPasswordApiResponse = (ValidateOtpResponse) olaResponse.data;
                // Any status other than "success", compared ignoring case, shows the failure toast
                // and leaves the user on this screen to retry.
                if ("success".equalsIgnoreCase(resetPasswordApiResponse.status)) {
                    EventsManager.tagEvent("OTP verify success event");
                    EventBus.getDefault().post(new ValidatePasswordResetOtpSuccessEvent(mPhoneNumber,
                            resetPasswordApiResponse.token,
                            TAG));
                } else {
                    EventsManager.tagEvent("OTP verify fail event");
                    Utils.showCustomTextToast(getContext(), getString(R.string.otp_validation_fail));
                }
            }
        }
    }

    @Override
    public void onFailure(OlaResponse olaResponse) {
        if (!isAdded()) {
            return;
        }
        // A failed resend only reports the error; the previous verification id is kept.
        if (olaResponse.which == 732) {
            dismissDialog();
            Utils.showCustomTextToast(getContext(), getString(R.string.otp_request_failed));
        } else if (olaResponse.which == 733) {
            EventsManager.tagEvent("OTP verify fail event");
            dismissDialog();
            // Only ErrorResponse data shows a message, and its own non-empty text is preferred
            // over the generic string.
            if (olaResponse.data instanceof ErrorResponse) {
                String errMsg = ((ErrorResponse) olaResponse.data).message;
                if (!TextUtils.isEmpty(errMsg)) {
                    Utils.showCustomTextToast(getContext(), errMsg);
                } else {
                    Utils.showCustomTextToast(getContext(), getString(R.string.otp_validation_fail));
                }
            }
        }
    }

    /**
     * Obtained in onAttach and cleared in onDetach; onClick checks it for null so no request
     * starts while detached.
     */
    private OlaClient olaClient;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        olaClient = OlaClient.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        olaClient = null;
    }

    private TextWatcher mOtpTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
