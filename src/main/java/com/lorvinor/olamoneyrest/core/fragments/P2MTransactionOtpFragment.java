/*
 * Collects a one-time password from the user, validates it through the activity-scoped view model
 * and then pays a merchant from the wallet, showing progress and outcome in an in-app payment
 * dialog. When the view is created it requests an OTP and starts a countdown that locks the resend
 * link. A successful validation leads to p2mTransfer, which pays directly when the cached balance
 * covers the amount, or otherwise opens a low-balance dialog whose callbacks may lead back to
 * payMerchant. Network results arrive in onSuccess and onFailure, which move the current dialog to
 * its success, pending or failure state and store rating details for the done button.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.SendPayActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest;
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.P2MTransferResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.PaymentHandler;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * P2M OTP Screen to send money to the merchant
 */
public class P2MTransactionOtpFragment extends Fragment implements OlaMoneyCallback, PaymentHandler.PaymentActivityInterface, CustomOtpTextView.OTPChangeNotifier {

    /**
     * Built into every VolleyTag this fragment sends, so onDestroyView can cancel those requests
     * by the same tag.
     */
    private static final String TAG = P2MTransactionOtpFragment.class.getSimpleName();

    private OlaClient mOlaClient;
    private OMSessionInfo mOMSessionInfo;

    // UI
    private CustomOtpTextView mOtpTextView;
    private ProgressButton mProceedbutton;
    private TextView otp_resend, errorText;
    private CountDownTimer mTimer;
    /**
     * Countdown length in milliseconds for the resend lock. With 1000 ms ticks the label shows
     * whole seconds left, so 14500 ms remaining shows as 14.
     */
    private static final int MAX_WAIT_TIME = 15000;
    /**
     * Set to true when the low-balance dialog is opened and to false on a direct payment;
     * onActivityResult reads it to choose which status request to make.
     */
    boolean isLoadAndPAY = false;
    /**
     * Passed to Utils.showError together with the message shown when sending the OTP fails.
     */
    private static final long TIME_INTERVAL = 4000;

    @Nullable
    private String mMerchantId, mMerchantName;
    /**
     * Snapshot taken in onCreate; only the low-balance callbacks onLoadCancelled and
     * onAlreadyHadEnoughAmount read it again from the session.
     */
    private double mUserBalance;
    /**
     * mAmount is an int but is compared against the double balance, so fractional balances count,
     * e.g. 499.5 does not cover 500.
     */
    private int mSource, mAmount;
    /**
     * Density-scaled pixel sizes for the generated merchant logo; at density 2.0 they become 50
     * and 24.
     */
    private float mBitmapSize, mThumbTextSize;
    private SpannableString mRupeeSpannable;
    /**
     * Shown inline both when Proceed is pressed with an incomplete entry and when validation
     * fails.
     */
    private String mErrorText = "Incorrect OTP";
    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with anything else in the
     * same activity and outlives this fragment's view.
     */
    TransactionOTPViewModel mViewModel;

    // Argument keys
    private static final String NAME = "name";
    private static final String MERCHANT_ID = "merchant_id";
    private static final String SOURCE = "source";
    private static final String AMOUNT = "amount";

    // In-app dialog showing the transaction status
    private InAppPaymentDialog mDialog;
    /**
     * Set only when the transfer reports success, and passed to the rating launch when Done is
     * pressed.
     */
    private boolean mIsTxnSuccessful;
    /**
     * Filled by a successful response whose which is 752 and reset to null on its failure; it may
     * still be null when Done is pressed.
     */
    private RatingDetailResponse mRatingDetailResponse;

    /**
     * Stores the arguments in the fragment's Bundle rather than in fields, so they survive
     * recreation; onCreate reads them back with the same keys.
     */
    public static P2MTransactionOtpFragment newInstance(String merchantId, String name, int source, int amount) {
        P2MTransactionOtpFragment fragment = new P2MTransactionOtpFragment();
        Bundle bundle = new Bundle();
        bundle.putString(NAME, name);
        bundle.putString(MERCHANT_ID, merchantId);
        bundle.putInt(SOURCE, source);
        bundle.putInt(AMOUNT, amount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(requireActivity()).get(TransactionOTPViewModel.class);
        // Sets FLAG_SECURE on the whole activity window, which keeps the OTP screen out of
        // screenshots and non-secure displays; nothing here clears it.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (getArguments() != null) {
            mMerchantName = getArguments().getString(NAME);
            mMerchantId = getArguments().getString(MERCHANT_ID);
            // A missing source or amount falls back to 0.
            mSource = getArguments().getInt(SOURCE, 0);
            mAmount = getArguments().getInt(AMOUNT, 0);
        }
        float density = getResources().getDisplayMetrics().density;
        mBitmapSize = 25.0F * density;
        mThumbTextSize = 12.0F * density;
        mOMSessionInfo = OMSessionInfo.getInstance();
        mOlaClient = OlaClient.getInstance(getContext());
        // The balance is read once here, and p2mTransfer compares against this cached value.
        mUserBalance = mOMSessionInfo.getWalletBalance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_otp, container, false);
        Toolbar toolbar = view.findViewById(R.id.otp_toolbar);
        TextView headingTextView = view.findViewById(R.id.otp_heading_tv);
        TextView tncTextView = view.findViewById(R.id.tnc_text);

        mOtpTextView = view.findViewById(R.id.otp_tv);
        errorText = view.findViewById(R.id.errorText);
        mOtpTextView.setOTPChangeNotifier(this);

        otp_resend = view.findViewById(R.id.otp_resend);
        mProceedbutton = view.findViewById(R.id.otp_progress_button);
        // The toolbar arrow and the system back button both pop this fragment from the parent
        // fragment manager.
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());

        // Registered with the view lifecycle owner, so the callback is removed when the view is
        // destroyed and is not stacked up on later recreations.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                getParentFragmentManager().popBackStack();
            }
        });

        mProceedbutton.setOnClickListener(v -> {
            // Validation is only sent once every digit is filled; the progress spinner runs until
            // the validate observer stops it or a payment starts.
            if (mOtpTextView.isComplete()) {
                mProceedbutton.startProgress();
                TwoFAValidateOTPRequest request = new TwoFAValidateOTPRequest(mOtpTextView.getText(), "ola_money", "app", "p2m", "");
                mViewModel.validateOTP(request);
            } else {
                mOtpTextView.setInlineError(mErrorText);
            }
        });

        otp_resend.setOnClickListener(v -> startResendOTP());

        headingTextView.setText(requireContext().getString(R.string.otp_sent_to_text, mOMSessionInfo.getPhoneNumber()));
        tncTextView.setMovementMethod(CustomMovementMethod.getInstance());
        // An OTP is requested each time the view is created, so coming back to this fragment from
        // the back stack sends a new one.
        send2FAOTP();

        blockResendOTP();
        // Only a true value acts: it disables Proceed and wipes the entry.
        mViewModel.getDisableUI().observe(getViewLifecycleOwner(), result -> {
            if (result) {
                mProceedbutton.setEnabled(false);
                mOtpTextView.clear();
            }
        });
        // Both outcomes clear the entry and disable Proceed, so a code typed before a resend
        // cannot be submitted against the new OTP.
        mViewModel.getGenerateOTPHttpStatusCode().observe(getViewLifecycleOwner(), result -> {
            mProceedbutton.setEnabled(false);
            mOtpTextView.clear();
            if (result) {
                Utils.showCustomTextToast(getActivity(), requireContext().getString(R.string.otp_sent_successfully));
            } else {
                Utils.showError(errorText, "Failed to send OTP. Please try again.", TIME_INTERVAL);
            }
        });
        // On success the completeness check is repeated, because the generate observer above may
        // have cleared the entry in the meantime.
        mViewModel.getValidateOTPHttpStatusCode().observe(getViewLifecycleOwner(), result -> {
            if (result) {
                if (mOtpTextView.isComplete()) {
                    p2mTransfer();
                }
            } else {
                mOtpTextView.setInlineError(mErrorText);
                mProceedbutton.stopProgress();
            }
        });
        return view;
    }

    /**
     * Sends the phone number and the amount as text; the result comes back through the view
     * model's generate-status LiveData observed in onCreateView.
     */
    private void send2FAOTP() {
        OMSessionInfo.getInstance().isThisCabsApp();
        GenerateOTPRequest request = new GenerateOTPRequest(mOMSessionInfo.getPhoneNumber(), String.valueOf(mAmount), "ola_money", "app", "p2m", "");
        mViewModel.generateOTP(request);
    }

    /**
     * Compares the amount with the cached balance: with an amount of 500, a balance of 500 pays
     * directly, while 499.5 takes the low-balance path. Source 101 selects the merchant-code event
     * names and any other source selects the confirm or failure names.
     */
    private void p2mTransfer() {
        if (mAmount <= mUserBalance) {
            isLoadAndPAY = false;
            if (mSource == 101) {
                mOMSessionInfo.tagEvent("Pay merchant code entered - pay click");
            } else {
                mOMSessionInfo.tagEvent("Pay confirm clicked");
            }
            payMerchant();
        } else {
            if (mSource == 101) {
                mOMSessionInfo.tagEvent("Pay merchant code - insufficient balance");
            } else {
                mOMSessionInfo.tagEvent("Pay payment failed - insufficient balance");
            }
            Utils.hideKeyboard(getActivity());
            mProceedbutton.stopProgress();
            mOtpTextView.clear();
            // Set before the dialog opens so that onActivityResult can tell a load-and-pay flow
            // from a plain one.
            isLoadAndPAY = true;
            int amount = mAmount;
            LowBalanceAlertDialogFragment.getInstance(mLowBalanceDialogCallback, String.valueOf(amount)).show(requireActivity().getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG);
        }
    }

    /**
     * Builds a new dialog on every call and replaces mDialog, so later responses update only the
     * latest dialog. It requests feedback-trigger details unless this is the cabs app, then sends
     * the transfer; both results come back to onSuccess and onFailure on this fragment. The logo
     * is drawn from the first character of the merchant name.
     */
    private void payMerchant() {
        mOMSessionInfo.tagEvent("pay merchant button click event", new HashMap<String, String>() {{
            put("pay merchant amount attribute", String.valueOf(mAmount));
        }});
        Utils.hideKeyboard(getActivity());
        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();
        builder.inAppType(101);
        builder.statusTexts(0, R.string.processing_payment, R.string.payment_done, R.string.om_payment_failed, R.string.payment_pending);
        builder.merchantLogo(Utils.getPhotoSubstituteWithText(getContext(), mMerchantName.charAt(0), mBitmapSize, mThumbTextSize));
        builder.contactInfo("", mMerchantName);
        builder.initialState(InAppPaymentDialog.InitialState.PROGRESS_STATE);
        builder.payableAmount(String.valueOf(mAmount));
        mDialog = builder.create(getContext());
        mDialog.registerViewButtonEventsCallback(mViewButtonEvents);
        if (!mOMSessionInfo.isThisCabsApp())
            mOlaClient.getFeedbackTriggerDetails(FeedbackTriggerEnum.P2M_OM, this);
        mOlaClient.sendToMerchant(mMerchantId, mAmount, this, new VolleyTag(SendPayActivity.TAG, TAG, null));
        mDialog.show();
    }

    // Callbacks
    private final InAppPaymentDialog.ViewButtonEvents mViewButtonEvents = new InAppPaymentDialog.ViewButtonEvents() {
        // Launches rating only outside the cabs app, sets result code 100, finishes the activity
        // and then starts the dashboard.
        @Override
        public void doneButtonPressed() {
            if (!mOMSessionInfo.isThisCabsApp()) {
                Utils.handleRatingLaunch(getContext(), mIsTxnSuccessful, mRatingDetailResponse);
            }
            requireActivity().setResult(100);
            requireActivity().finish();
            goBacktoDashboard();
        }

        // Confirm and retry both resend the same merchant id and amount with the same tag, so
        // onDestroyView can still cancel them.
        @Override
        public void confirmButtonPressed() {
            mDialog.moveToProgressState();
            mOlaClient.sendToMerchant(mMerchantId, mAmount, P2MTransactionOtpFragment.this, new VolleyTag(SendPayActivity.TAG, TAG, null));
        }

        @Override
        public void cancelButtonPressed() {
            mDialog.dismiss();
        }

        @Override
        public void retryButtonPressed() {
            mDialog.moveToToRestartState();
            mOlaClient.sendToMerchant(mMerchantId, mAmount, P2MTransactionOtpFragment.this, new VolleyTag(SendPayActivity.TAG, TAG, null));
        }
    };

    private void goBacktoDashboard() {
        Intent intent = new Intent(requireActivity(), OlaMoneyActivity.class);
        intent.putExtra("IS_FROM_NAV", OlaMoneyDashboard.isFromNav);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing OlaMoneyActivity in the task and finishes the
        // activities above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Keeps Proceed enabled only while every OTP digit is filled.
     */
    @Override
    public void onOTPChanged() {
        if (mOtpTextView.isComplete()) {
            mProceedbutton.setEnabled(true);
        } else {
            mProceedbutton.setEnabled(false);
        }
    }

    void startResendOTP() {
        send2FAOTP();
        blockResendOTP();
    }

    /**
     * Each call disables the link and starts a new 15-second timer. The isVisible checks skip
     * label updates once the fragment is no longer shown.
     */
    private void blockResendOTP() {
        otp_resend.setEnabled(false);
        mTimer = new CountDownTimer(MAX_WAIT_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isVisible()) {
                    otp_resend.setText(getString(R.string.resend_otp_timer_text, millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (isVisible()) {
                    showResendOTP();
                }
            }
        }.start();
    }

    private void showResendOTP() {
        otp_resend.setText(getResources().getString(R.string.otp_resend_text));
        otp_resend.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public FragmentActivity getParentActivity() {
        return requireActivity();
    }

    @Override
    public boolean isFragmentAdded() {
        return isAdded();
    }

    /**
     * Dispatches on response.which. For 685 with a P2MTransferResponse, "success" shows the
     * transaction id and "pending" shows a debited-but-pending state; both status checks ignore
     * case.
     */
    @Override
    public void onSuccess(OlaResponse response) {
        if (response.which == 685) {
            if (response.data instanceof P2MTransferResponse) {
                P2MTransferResponse transferResponse = (P2MTransferResponse) response.data;
                if (transferResponse.status.equalsIgnoreCase("success")) {
                    mOMSessionInfo.tagEvent("pay merchant success event");
                    InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                    resultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS;
                    resultWrapper.isAmountDebited = true;
                    // Uses Locale.ENGLISH so the id's case mapping does not depend on the device
                    // language.
                    resultWrapper.transactionId = transferResponse.transactionId.toUpperCase(Locale.ENGLISH);
                    mDialog.moveToResultState(resultWrapper);
                    mIsTxnSuccessful = true;
                } else if (transferResponse.status.equalsIgnoreCase("pending")) {
                    mOMSessionInfo.tagEvent("pay merchant pending event");
                    // AMOUNT IS DEBITED
                    InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                    resultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING;
                    resultWrapper.isAmountDebited = true;
                    mDialog.moveToResultState(resultWrapper);
                }
            }
        } else if (response.which == 752) {
            if (response.data instanceof RatingDetailResponse)
                mRatingDetailResponse = (RatingDetailResponse) response.data;
        }
    }

    /**
     * For the transfer request, the failure state shows the ErrorResponse message when the data
     * carries one, and the generic response message otherwise.
     */
    @Override
    public void onFailure(OlaResponse response) {
        if (response.which == 685) {
            mOMSessionInfo.tagEvent("pay merchant failure event", new HashMap<String, String>() {{
                put("pay merchant amount attribute", String.valueOf(mAmount));
                put("send money balance attribute", String.valueOf(mUserBalance));
            }});
            InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
            resultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE;
            resultWrapper.isAmountDebited = false;
            resultWrapper.isWriteToUsButtonShown = true;
            resultWrapper.statusByLineText = (response.data instanceof ErrorResponse) ? ((ErrorResponse) response.data).message : response.message;
            mDialog.moveToResultState(resultWrapper);
        } else if (response.which == 752) {
            mRatingDetailResponse = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels outstanding requests sent with a tag built from TAG, so their callbacks do not
        // reach this fragment after its view is gone.
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        super.onDestroyView();
    }

    /**
     * Handles the outcomes of the low-balance dialog opened by p2mTransfer.
     */
    private final LowBalanceAlertDialogFragment.LowBalanceDialogCallback mLowBalanceDialogCallback = new LowBalanceAlertDialogFragment.LowBalanceDialogCallback() {
        @Override
        public void onLoadSuccessful() {
            // After a successful load, payment goes ahead without checking the balance again.
            if (mSource == 101) {
                mOMSessionInfo.tagEvent("p2m merchant code load pay success");
            } else {
                mOMSessionInfo.tagEvent("p2m QR load pay success");
            }
            payMerchant();
        }

        @Override
        public void onLoadFailed() {
            getParentActivity().getSupportFragmentManager().popBackStack();
        }

        // Reads the balance again and pays if it now covers the amount; the back stack is popped
        // in either case.
        @Override
        public void onLoadCancelled() {
            mUserBalance = mOMSessionInfo.getWalletBalance();
            if (mUserBalance >= mAmount) {
                if (mSource == 101) {
                    mOMSessionInfo.tagEvent("Pay merchant code entered - pay click");
                } else {
                    mOMSessionInfo.tagEvent("Pay confirm clicked");
                }
                payMerchant();
            }
            getParentActivity().getSupportFragmentManager().popBackStack();
        }

        // Like onLoadCancelled, this reads the balance again and pays if it now covers the amount,
        // but it leaves the back stack as it is.
        @Override
        public void onAlreadyHadEnoughAmount() {
            mUserBalance = mOMSessionInfo.getWalletBalance();
            if (mUserBalance >= mAmount) {
                if (mSource == 101) {
                    mOMSessionInfo.tagEvent("Pay merchant code entered - pay click");
                } else {
                    mOMSessionInfo.tagEvent("Pay confirm clicked");
                }
                payMerchant();
            }
        }

        @Override
        public boolean isActivityFullScreen() {
            return false;
        }
    };

    /**
     * Acts only on request code 304 with a "RazorPay_Result" extra. On success, isLoadAndPAY
     * chooses between an add-money status check and a balance fetch, and both reach payMerchant
     * through mGetBalanceCallback. On failure it resets the button and entry and triggers back
     * navigation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 304 && data != null && data.hasExtra("RazorPay_Result")) {
            boolean isOlaMCLSuccess = data.getBooleanExtra("RazorPay_Result", false);
            Toast.makeText(requireActivity(), isOlaMCLSuccess + ": Result", Toast.LENGTH_SHORT).show();
            if (isOlaMCLSuccess) {
                if (isLoadAndPAY) {
                    mOlaClient.getAddMoneyJuspayStatus(OMSessionInfo.getInstance().getTransactionIdForPostpaid(), mGetBalanceCallback, new VolleyTag(null, TAG, null));
                } else {
                    OlaClientHelper.getBalance(mOlaClient, requireContext(), mGetBalanceCallback, new VolleyTag(null, TAG, null));
                }
            } else {
                mProceedbutton.stopProgress();
                mOtpTextView.clear();
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    /**
     * Both outcomes go on to payMerchant, and the response content is not read.
     */
    private final OlaMoneyCallback mGetBalanceCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse olaResponse) {
            payMerchant();
        }

        @Override
        public void onFailure(OlaResponse olaResponse) {
            payMerchant();
        }
    };
}
