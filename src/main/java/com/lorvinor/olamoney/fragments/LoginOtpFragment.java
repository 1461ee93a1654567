/*
 * Runs the OTP step of phone login. It reads the phone number from an activity-scoped OnBoardingVM
 * and lets the user type a six-digit code. On Android 13 and later it can also fill the code in
 * from an SMS caught by the SMS Retriever API. Codes go to the view model for checking, and
 * results come back as one-time events on two LiveData streams: one for OTP validation and one for
 * responses the code tells apart by the numbers 763 and 724. A countdown keeps the resend link
 * disabled for fifteen seconds at a time. The timer and the SMS receiver are torn down in
 * onDestroyView.
 */
package com.lorvinor.olamoney.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.viewModels.OnBoardingVM;
import com.lorvinor.olamoney.widget.CustomOtpTextView;
import com.lorvinor.olamoneyrest.core.widgets.RoundProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.InitLoginSignupResponse;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.models.responses.ValidateOTPResponseNew;
import com.lorvinor.olamoneyrest.utils.Device;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the proceed, change-number and resend views, and as the OTP
 * view's change notifier so that typing enables or disables proceed.
 */
public class LoginOtpFragment extends Fragment implements View.OnClickListener, CustomOtpTextView.OTPChangeNotifier {
    private static final String TAG = LoginOtpFragment.class.getSimpleName();
    private CustomOtpTextView mOtpTextView;
    private RoundProgressButton mProceedbutton;
    private TextView mOtpResendButton;
    private TextView mChangeNumberButton;
    private CountDownTimer mTimer;
    private OnBoardingVM mOnBoardingVM;
    /**
     * With the one-second tick used in blockResendOTP, this gives a label that counts down from
     * about 15 to 0 before resend is offered again.
     */
    private static final int MAX_WAIT_TIME = 15 * 1000;
    /**
     * Matches six consecutive digits anywhere in the text, so find() on "code 123456789" takes the
     * first six, "123456".
     */
    private static final String OTP_REGEX = "\\d{6}";
    /**
     * Kept so the expired-request sheet can be dismissed later by goBackAfterToast, by a 724
     * success, or by its own grey button.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Non-null while a receiver is registered; stopOTPListener sets it back to null after a
     * successful unregister.
     */
    public BroadcastReceiver mOtpReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_otp, container, false);
        Toolbar toolbar = view.findViewById(R.id.otp_toolbar);
        if(isAdded()) {
            // Scoping the view model to the activity gives every fragment of that activity the
            // same instance, which holds the phone number and the network streams.
            mOnBoardingVM = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(OnBoardingVM.class);
        }
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        TextView otpHeadingTv = view.findViewById(R.id.otp_heading_tv);
        mOtpResendButton = view.findViewById(R.id.otp_resend);
        mChangeNumberButton = view.findViewById(R.id.otp_change_no_tv);
        mProceedbutton = view.findViewById(R.id.otp_progress_button);
        mOtpTextView = view.findViewById(R.id.otp_tv);
        mOtpTextView.setOTPChangeNotifier(this);
        // The heading is formatted with the phone number already stored in the view model, so that
        // number must be set before this screen opens.
        otpHeadingTv.setText(String.format(getResources().getString(R.string.otp_heading), mOnBoardingVM.getMPhoneNumber()));
        mProceedbutton.setOnClickListener(this);
        mChangeNumberButton.setOnClickListener(this);
        mOtpResendButton.setOnClickListener(this);
        // Stays disabled until onOTPChanged or an auto-read SMS reports a complete code.
        mProceedbutton.setEnabled(false);
        Utils.showKeyboard(mOtpTextView);

        // Auto-read is set up only on API 33 and above, where the receiver is registered with the
        // RECEIVER_EXPORTED flag.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            createAndStartOTPListener();
        }
        // Observe the API responses provide through LiveData subscription
        mOnBoardingVM.getValidateNetworkResponse().observe(this, mValidateResponseObserver);
        mOnBoardingVM.getInitNetworkResponse().observe(this, mInitOrResendResponseObserver);
        // The anonymous HashMap subclass fills the event parameters inline, and the build
        // fingerprint is sent under the key device_model.
        mOnBoardingVM.tagEvent("platform_login_otp_page_loaded", new HashMap<String, String>(){{
                                                put("is_rooted", String.valueOf(Device.isDeviceRooted()));
                                                put("device_model", Build.FINGERPRINT);
                                            }} );
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting the countdown here blocks resend as soon as the screen first appears, not only
        // after a resend.
        blockResendOTP();
    }

    /**
     * Disables resend and starts a fresh 15-second timer that ticks once a second. The label shows
     * whole seconds left; for example, 9400 ms remaining shows 9.
     */
    private void blockResendOTP() {
        mOtpResendButton.setEnabled(false);
        mTimer = new CountDownTimer(MAX_WAIT_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
                // The isVisible checks keep the timer from touching views while the fragment is
                // hidden or detached. If it is not visible when the timer ends, resend stays
                // disabled.
                if (isVisible()) {
                    mOtpResendButton.setText(getString(R.string.resend_otp_timer_text, millisUntilFinished / 1000));
                }
            }

            public void onFinish() {
                if (isVisible())
                    showResendOTP();
            }

        }.start();
    }

    private void showResendOTP() {
        mOtpResendButton.setText(getResources().getString(R.string.otp_resend_text));
        mOtpResendButton.setEnabled(true);
    }

    /**
     * Shows the message, closes any open sheet so it is not left on screen, and then pops this
     * screen with a back press.
     */
    private void goBackAfterToast(String message) {
        Utils.showCustomTextToast(requireContext(), message);
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
        requireActivity().onBackPressed();
    }

    /**
     * Handles OTP validation results. Loading starts the button spinner, and any other status
     * stops it. Success needs nothing further here, while an Error is sorted by its body and error
     * code.
     */
    private final Observer<OneTimeEvent<NetworkStatus<ValidateOTPResponseNew>>> mValidateResponseObserver =
            event -> {
                NetworkStatus<ValidateOTPResponseNew> networkResponse = event.getContentIfNotHandled();
                if (networkResponse == null) {
                    return;
                }
                if (networkResponse instanceof NetworkStatus.Loading) {
                    mProceedbutton.startProgress();
                } else {
                    mProceedbutton.stopProgress();
                    if (networkResponse instanceof NetworkStatus.Error) {
                        ErrorResponse errorBody = ((NetworkStatus.Error<ValidateOTPResponseNew>) networkResponse).getError();
                        // With no error body there is nothing to show the user, so a generic toast
                        // is shown and the screen closes.
                        if (errorBody == null) {
                            goBackAfterToast("SomeThing Went Wrong");
                            return;
                        }
                        // With an error code, a suspended user leaves the screen. Every other code
                        // stays on the screen and is tagged with a failure_reason.
                        if(errorBody.errorCode!= null) {
                            if ("user_suspended".equals(errorBody.errorCode)) {
                                goBackAfterToast(errorBody.message);
                                return;
                            }
                            Map<String, String> eventParams = new HashMap<>();
                            // An expired request shows the sheet offering a new OTP or a different
                            // number, and also fires a separate limit-breached event with no
                            // parameters.
                            if ("request_expired".equals(errorBody.errorCode)) {
                                showExpiredRequestBottomSheet(errorBody.header, errorBody.message);
                                eventParams.put("failure_reason", "technical_error");
                                mOnBoardingVM.tagEvent("platform_bkend_OTP_limit_breached", null);
                            } else if ("bad_request".equals(errorBody.errorCode)) {
                                eventParams.put("failure_reason", "wrong_otp_entered");
                                mOtpTextView.setInlineError(errorBody.header);
                            } else {
                                eventParams.put("failure_reason", "technical_error");
                                showGenericError(errorBody.header, errorBody.message);
                            }
                            mOnBoardingVM.tagEvent("platform_bkend_otp_validation_error", eventParams);
                        }
                        else if(errorBody.message != null) {
                            goBackAfterToast(errorBody.message);
                            return;
                        }
                        else {
                            goBackAfterToast("SomeThing Went Wrong");
                            return;
                        }
                    }
                }
            };

    /**
     * Handles init and resend responses, split by getWhich(). Loading is ignored here. For
     * example, an Error for 763 with no body just re-enables resend, while the same for 724 closes
     * the screen. Any other number with no body is ignored.
     */
    private final Observer<OneTimeEvent<NetworkStatus<InitLoginSignupResponse>>> mInitOrResendResponseObserver =
            event -> {
                NetworkStatus<InitLoginSignupResponse> networkResponse = event.getContentIfNotHandled();
                if (networkResponse == null) {
                    return;
                }
                if (networkResponse instanceof NetworkStatus.Error) {
                    NetworkStatus.Error<InitLoginSignupResponse> errorResponse = (NetworkStatus.Error<InitLoginSignupResponse>) networkResponse;
                    ErrorResponse errorBody = errorResponse.getError();
                    if (errorBody == null) {
                        if (errorResponse.getWhich() == 763) {
                            mOtpResendButton.setEnabled(true);
                        } else if (errorResponse.getWhich() == 724) {
                            goBackAfterToast("SomeThing Went Wrong");
                        }
                        return;
                    }
                    // A user_suspended code or an error for 724 closes this screen. For 763 only
                    // request_expired shows a sheet; every 763 error enables resend again.
                    if ("user_suspended".equals(errorBody.errorCode) || errorResponse.getWhich() == 724) {
                        goBackAfterToast(errorBody.message);
                    } else if (errorResponse.getWhich() == 763) {
                        if ("request_expired".equals(errorBody.errorCode)) {
                            showExpiredRequestBottomSheet(errorBody.header, errorBody.message);
                            mOnBoardingVM.tagEvent("platform_bkend_OTP_limit_breached", null);
                        }
                        mOtpResendButton.setEnabled(true);
                    }
                } else if (networkResponse instanceof NetworkStatus.Success) {
                    NetworkStatus.Success<InitLoginSignupResponse> responseInstance = (NetworkStatus.Success<InitLoginSignupResponse>) networkResponse;
                    if (responseInstance.getWhich() == 763) {
                        blockResendOTP();
                    } else if (responseInstance.getWhich() == 724) {
                        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                            mBottomSheetDialog.dismiss();
                        }
                        // createAndStartOTPListener unregisters any existing receiver first, so
                        // this starts a new retriever session rather than adding a second
                        // receiver.
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                            createAndStartOTPListener();
                        }
                    }
                }

            };

    /**
     * The green button asks the view model to verify the stored number again. The grey button
     * clears that number and leaves. Cancelling is turned off below, so the user must pick one of
     * the two buttons.
     */
    private void showExpiredRequestBottomSheet(String header, String message) {
        View sheetView =
                CommonUtils.getVerticalButtonSheetView(requireContext(),
                        new BottomSheetViewBuilder()
                                .setImageResource(com.lorvinor.olamoneyrest.R.drawable.om_error)
                                .setHeader(header)
                                .setMessage(message)
                                .setButton(getString(R.string.resend_new_otp), true)
                                .addButton(getString(R.string.use_different_number), false),
                        false);

        // If no view is built, nothing is shown and mBottomSheetDialog keeps whatever it held
        // before.
        if (sheetView == null) {
            return;
        }

        mBottomSheetDialog = CommonUtils.showAsNonAutoDismissBottomSheet(requireContext(),
                sheetView,
                sheetView.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green),
                v -> mOnBoardingVM.startVerifyingNumber(mOnBoardingVM.getMPhoneNumber(), getContext()),
                sheetView.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_grey),
                v -> {
                    if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                        mBottomSheetDialog.dismiss();
                    }
                    mOnBoardingVM.setMPhoneNumber("");
                    // requireActivity would throw IllegalStateException once the fragment is
                    // detached, so the back press happens only while an activity is attached.
                    if(getActivity()!=null) {
                        requireActivity().onBackPressed();
                    }
                }, null);
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.setCancelable(false);
            mBottomSheetDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Shows a one-button sheet. The header falls back to the poll_finish_header string when header
     * is null or empty, since TextUtils.isEmpty is true for both.
     */
    private void showGenericError(String header, String message) {
        View interventionBottomSheetView =
                CommonUtils.getInterventionSheetView(requireContext(),
                        new BottomSheetViewBuilder()
                                .setImageResource(com.lorvinor.olamoneyrest.R.drawable.om_error)
                                .setHeader(TextUtils.isEmpty(header) ? getString(R.string.poll_finish_header): header)
                                .setMessage(message)
                                .setButton(getString(R.string.got_it), true));
        if (interventionBottomSheetView == null) {
            return;
        }
        CommonUtils.showAsBottomSheet(requireContext(), interventionBottomSheetView,
                interventionBottomSheetView.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green),
                null, null);
    }

    /**
     * Registers a receiver for SMS Retriever broadcasts and starts the retriever. It unregisters
     * any previous receiver first. If that unregister threw, the field stays set and this call
     * registers nothing new.
     */
    void createAndStartOTPListener() {
        stopOTPListener();
        if (mOtpReceiver == null) {
            mOtpReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                        Bundle extras = intent.getExtras();
                        Status smsRetrieverStatus = null;
                        if (extras != null) {
                            smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                        }
                        // Status code 0 is CommonStatusCodes.SUCCESS. A broadcast with any other
                        // code, such as a timeout, is ignored.
                        if (smsRetrieverStatus != null && smsRetrieverStatus.getStatusCode() == 0) {
                            // Obtain the message and extract the OTP from it
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            if (message != null) {
                                extractOtpFromMessage(message, context);
                            }
                        }
                    }
                }
            };
            // The receiver is exported so the broadcast sent from another process can reach it. It
            // requires the sender to hold SmsRetriever.SEND_PERMISSION.
            IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            requireActivity().registerReceiver(mOtpReceiver,filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED );
            // The retriever starts only after the receiver is registered, so a broadcast cannot
            // arrive before there is something to catch it.
            startSmsRetriever();
        }
    }

    /**
     * Takes the first six-digit run from the SMS. For example, "Your code is 482913, do not share"
     * gives 482913, which is put in the field and sent for verification with the auto-read flag
     * true. A message with no six-digit run leaves everything unchanged.
     */
    private void extractOtpFromMessage(String message, Context context) {
        Pattern pattern = Pattern.compile(OTP_REGEX);
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            String otp = matcher.group();
            mOtpTextView.setText(otp);
            mProceedbutton.setEnabled(true);
            mOnBoardingVM.startVerifyingOTP(otp, true, context);
            mOnBoardingVM.tagEvent("platform_login_otp_autoread_successful", null);
        }
    }

    /**
     * A successful start needs no action. A failure only shows a toast, and no OTP will then be
     * read automatically.
     */
    private void startSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(requireActivity());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(aVoid -> {
        });
        task.addOnFailureListener(e -> Toast.makeText(requireContext(), "Failed to start SMS retriever.", Toast.LENGTH_SHORT).show());
    }

    /**
     * IllegalArgumentException from unregisterReceiver is swallowed. In that case the field is not
     * cleared.
     */
    void stopOTPListener() {
        if (mOtpReceiver != null) {
            try {
                requireActivity().unregisterReceiver(mOtpReceiver);
                mOtpReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.otp_progress_button) {
            // Proceed is normally enabled only when the code is complete, but the check is
            // repeated here before sending typed text for verification with the auto-read flag
            // false.
            if (mOtpTextView.isComplete()) {
                mOnBoardingVM.startVerifyingOTP(mOtpTextView.getText(), false, requireContext());
            } else {
                Toast.makeText(getActivity(), "Incorrect OTP", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.otp_change_no_tv) {
            // Goes back without clearing the stored phone number, unlike the grey button on the
            // expired sheet.
            requireActivity().onBackPressed();

        } else if (id == R.id.otp_resend) {
            // Disabled at once so repeated taps cannot fire several resend requests. It is enabled
            // again only when the countdown restarted by a 763 success ends, or by a 763
            // error.
            mOtpResendButton.setEnabled(false);
            mOnBoardingVM.startResendOTP();
            // Clears the code field so digits typed for the old OTP are not sent with the new one.
            mOtpTextView.clear();
            mOnBoardingVM.tagEvent("platform_login_otp_page_resend_clicked", null);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops its ticks from running after the views are gone. The SMS
        // receiver is also unregistered before the view is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        stopOTPListener();
        super.onDestroyView();
    }

    /**
     * Keeps the proceed button's enabled state in step with whether the OTP view reports a
     * complete code.
     */
    @Override
    public void onOTPChanged() {
        if (mOtpTextView.isComplete()) {
            mProceedbutton.setEnabled(true);
        } else {
            mProceedbutton.setEnabled(false);
        }
    }
}
