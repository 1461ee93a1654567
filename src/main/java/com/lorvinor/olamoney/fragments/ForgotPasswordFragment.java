/*
 * Runs the phone-number step of a password reset. The user types a number behind a fixed grey "+91
 * " prefix and taps the host activity's continue button. That tap validates the number, shows a
 * wait dialog, registers an SMS receiver and asks OlaClient for a reset OTP. Server replies arrive
 * in onSuccess and onFailure, branched on the response's which value. A matching SMS with a
 * four-digit code starts validation by itself; a "success" status posts
 * ValidatePasswordResetOtpSuccessEvent, while a timeout or rejected code goes through
 * onValidatePasswordFailure, which posts ValidatePasswordResetOtpFailEvent.
 */
package com.lorvinor.olamoney.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.common.LoginAppLogic;
import com.lorvinor.olamoney.events.ValidatePasswordResetOtpFailEvent;
import com.lorvinor.olamoney.events.ValidatePasswordResetOtpSuccessEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.ValidateOtpResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {

    private static final String TAG = ForgotPasswordFragment.class.getSimpleName();
    /**
     * Both keywords are matched against the lowercased SMS body, so they must stay lowercase to
     * ever match.
     */
    private static final String OLACABS = "olacabs";
    private static final String UNIQUE_VERIFICATION_CODE = "unique verification code";

    private EditText mPhoneEdit;
    private Spannable mGreySpannable;
    /**
     * Set on each continue tap and null when the last entered number failed validation; read by
     * the SMS receiver and by both posted events.
     */
    private String mValidatedPhoneNumber;
    /**
     * Null when no wait dialog has been created or when showing it threw; every dismiss path also
     * checks isAdded before touching it.
     */
    private WaitDialog mDialog;
    private OlaClient mOlaClient;
    /**
     * Filled from the BareBoneResponse of a 732 success and sent along with the OTP for validation
     * and with the fail event.
     */
    private String mVerificationId;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        mPhoneEdit = view.findViewById(R.id.phone_edit);
        // Kept as one spannable so the text watcher can put back exactly this grey prefix.
        mGreySpannable = new SpannableString("+91 ");
        mGreySpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 0,
                mGreySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPhoneEdit.setText(mGreySpannable);
        // The watcher is attached after the initial setText, so inserting the prefix does not
        // trigger it.
        mPhoneEdit.addTextChangedListener(phoneNumberTextWatcher);
        Utils.showKeyboard(mPhoneEdit);
        mPhoneEdit.append("");
        // Places the cursor after the prefix so typing continues with the number itself.
        mPhoneEdit.setSelection(mPhoneEdit.getText().length());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The continue button sits in the host activity's layout, so it is looked up once the
        // activity exists; requireActivity throws if the fragment is detached.
        requireActivity().findViewById(R.id.continue_button).setOnClickListener(this);
        mOlaClient = OlaClient.getInstance(requireContext());
    }

    @Override
    public void onClick(View v) {
        // A null result is treated as an invalid number; the raw text passed in still includes the
        // "+91 " prefix.
        mValidatedPhoneNumber = LoginAppLogic.validatedPhoneNumber(mPhoneEdit.getText().toString());
        if (null != mValidatedPhoneNumber) {
            showOTPWaitDialog();
            if (null != getActivity()) {
                // The receiver is registered before the OTP request goes out, so an SMS arriving
                // right after it is still caught; every unregister path tolerates it being already
                // gone.
                IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                getActivity().registerReceiver(mSmsReceiver, intentFilter);
            }
            EventsManager.tagEvent("forgot password phone no. continue event");
            mOlaClient.requestPasswordResetOtp(mValidatedPhoneNumber, this);
        } else {
            Toast.makeText(getActivity(), R.string.number_invalid_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a non-cancelable wait dialog and shows it only while the activity is live; if show
     * throws IllegalStateException, mDialog is reset to null so later code sees no dialog. Returns
     * whether the dialog was shown.
     */
    private boolean showOTPWaitDialog() {

        mDialog = WaitDialog.newInstance(R.string.wait_for_otp);
        mDialog.setCancelable(false);
        boolean isShown = false;
        if (null != getActivity() && !getActivity().isFinishing()
                && null != getFragmentManager()) {
            try {
                mDialog.show(getFragmentManager(), null);
                isShown = true;
            } catch (IllegalStateException ex) {
                mDialog = null;
                OlaLog.e(TAG, "ForgotPasswordFragment dialog show issue ", ex);
            }
        }
        return isShown;
    }

    private TextWatcher phoneNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            final String text = s.toString();
            // Keep the country code prefix in place
            if (!text.startsWith("+91 ")) {
                // Detaching the watcher around setText keeps this method from firing again on its
                // own change.
                mPhoneEdit.removeTextChangedListener(this);
                mPhoneEdit.setText(mGreySpannable);
                mPhoneEdit.setSelection(mPhoneEdit.getText().length());
                mPhoneEdit.addTextChangedListener(this);
            }
        }
    };


    @Override
    public void onSuccess(OlaResponse olaResponse) {
        if (!isAdded()) {
            return;
        }
        // The 732 branch stores the verification id and starts the timed wait for the SMS.
        if (olaResponse.which == 732) {
            if (olaResponse.data instanceof BareBoneResponse) {
                mVerificationId = ((BareBoneResponse) olaResponse.data).verificationId;
                // The dialog is null if the earlier show failed, so one more attempt is made
                // before waiting.
                if (null == mDialog) {
                    showOTPWaitDialog();
                }
                if (mDialog != null && mDialog.isAdded() && getActivity() != null) {
                    // Hands the dialog a main-looper handler and 15000 ms (15 s); the callback it
                    // receives runs the failure path only if this fragment is still added.
                    mDialog.startAnimationForTime(new Handler(getActivity().getMainLooper()), 15000L, () -> {
                        // Checking whether fragment is still added
                        if (isAdded()) {
                            onValidatePasswordFailure();
                        }
                    });
                } else if (isAdded()) {
                    onValidatePasswordFailure();
                }
            }
        } else if (olaResponse.which == 733) {
            if (olaResponse.data instanceof ValidateOtpResponse) {
                final ValidateOtpResponse resetPasswordApiResponse = (ValidateOtpResponse) olaResponse.data;
                // Status is compared ignoring case; any other value, including null, counts as a
                // rejected code.
                if ("success".equalsIgnoreCase(resetPasswordApiResponse.status)) {
                    if (mDialog != null && mDialog.isAdded()) {
                        mDialog.dismissAllowingStateLoss();
                    }
                    final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_otp_verified,
                            null, false);
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout)
                            .setCancelable(false).create();
                    dialog.show();
                    EventsManager.tagEvent("OTP verify success event");
                    // The verified dialog stays up for 2000 ms; only the dismiss is guarded by
                    // isAdded, so the success event is posted even if the fragment has left.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (isAdded() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        EventBus.getDefault().post(new ValidatePasswordResetOtpSuccessEvent(mValidatedPhoneNumber, resetPasswordApiResponse.token,
                                TAG));
                    }, 2000L);
                } else {
                    EventsManager.tagEvent("OTP verify fail event");
                    Utils.showCustomTextToast(getContext(), getString(R.string.otp_validation_fail));
                    onValidatePasswordFailure();
                }
            }
        }
    }

    @Override
    public void onFailure(OlaResponse olaResponse) {
        if (!isAdded()) {
            return;
        }

        if (olaResponse.which == 732) {
            if (mDialog != null && mDialog.isAdded()) {
                mDialog.dismissAllowingStateLoss();
            }
            // The payload must equal this exact string; anything else, including null, shows the
            // generic server error toast.
            if ("INVALID_MOBILE_NUMBER".equals(olaResponse.data)) {
                Utils.showCustomTextToast(getContext(), getString(R.string.user_account_not_found));
            } else {
                Utils.showCustomTextToast(getContext(), getString(R.string.unable_to_reach_server));
            }
            // Unlike the 733 branch, no fail event is posted here; only the dialog and the
            // receiver are released.
            if (null != getActivity()) {
                try {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is not
                    // registered, e.g. after it already removed itself or after an earlier
                    // failure.
                    getActivity().unregisterReceiver(mSmsReceiver);
                } catch (IllegalArgumentException ex) {
                    // Ignore
                }
            }
        } else if (olaResponse.which == 733) {
            // Payloads other than ErrorResponse show no toast, but the failure is still tagged and
            // posted below.
            if (olaResponse.data instanceof ErrorResponse) {
                String errMsg = ((ErrorResponse) olaResponse.data).message;
                if (!TextUtils.isEmpty(errMsg)) {
                    Utils.showCustomTextToast(getContext(), errMsg);
                } else {
                    Utils.showCustomTextToast(getContext(), getString(R.string.otp_validation_fail));
                }
            }
            EventsManager.tagEvent("OTP verify fail event");
            onValidatePasswordFailure();
        }
    }

    /**
     * Shared exit for timeout, rejected code and validation error: dismisses the wait dialog,
     * releases the receiver, then posts the fail event with the phone number and verification id.
     */
    private void onValidatePasswordFailure() {
        if (mDialog != null && mDialog.isAdded()) {
            mDialog.dismissAllowingStateLoss();
        }
        if (null != getActivity()) {
            try {
                getActivity().unregisterReceiver(mSmsReceiver);
            } catch (IllegalArgumentException ex) {
                // Ignore
            }
        }
        EventBus.getDefault().post(new ValidatePasswordResetOtpFailEvent(mValidatedPhoneNumber, mVerificationId));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // The client is dropped and the receiver unregistered together, so no SMS is delivered to
        // this fragment after detach.
        mOlaClient = null;
        if (null != getActivity()) {
            try {
                getActivity().unregisterReceiver(mSmsReceiver);
            } catch (IllegalArgumentException ex) {
                // Ignore
            }
        }
        super.onDetach();

    }

    /**
     * Parses each PDU of an incoming SMS and, for the first body containing both keywords and a
     * four-digit word, sends that code for validation.
     */
    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] messages;
            String OTP = null;

            if (bundle != null) {
                // Raw PDUs travel under the "pdus" extra; a broadcast without them is logged and
                // ignored.
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus == null) {
                    OlaLog.i(TAG, "Message could not be read");
                    return;
                }
                messages = new SmsMessage[pdus.length];

                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String messageBody = messages[i].getDisplayMessageBody();

                    // Lowercasing with Locale.ENGLISH keeps the keyword match independent of the
                    // device locale.
                    if (!TextUtils.isEmpty(messageBody) && messageBody.toLowerCase(Locale.ENGLISH).contains(OLACABS) &&
                            messageBody.toLowerCase(Locale.ENGLISH).contains(UNIQUE_VERIFICATION_CODE)) {
                        // \b on both sides requires a whole four-digit word: in "code 4821." the
                        // match is 4821, while a five-digit run like 48213 gives no match.
                        Matcher matcher = Pattern.compile("\\b\\d{4}\\b").matcher(messageBody);
                        if (matcher.find()) {
                            OTP = matcher.group();
                        }
                        if (OTP != null) {
                            EventsManager.tagEvent("OTP Auto read success event");
                            if (mDialog != null && mDialog.isAdded()) {
                                mDialog.setIndeterminate();
                            }
                            if (null != getActivity()) {
                                try {
                                    // The receiver removes itself so a second SMS cannot start
                                    // another validation.
                                    getActivity().unregisterReceiver(this);
                                } catch (IllegalArgumentException ex) {
                                    // Ignore
                                }
                            }
                            mOlaClient.validateForgotOtp(mValidatedPhoneNumber,
                                    mVerificationId, OTP, ForgotPasswordFragment.this);
                            // Stops at the first match; later PDUs in the same broadcast are not
                            // examined.
                            return;
                        }
                    }
                }
            }
        }
    };
}
