/*
 * Runs the one-time-password step before a bill or recharge payment. Creating the view requests an
 * OTP for mAmount through TransactionOTPViewModel and locks the resend link behind a 15-second
 * countdown. The proceed button is enabled only while the OTP field is complete; pressing it sends
 * the code for validation. LiveData results from the view model drive the UI. A successful
 * validation hands the amount and operator to the activity-scoped BBPSViewModel, which starts
 * payment with this fragment as its PaymentActivityInterface. Toolbar navigation and system back
 * share one handler that pops the back stack or finishes the activity.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest;
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Payment2FAType;
import com.lorvinor.olamoneyrest.utils.PaymentHandler;
import com.lorvinor.olamoneyrest.utils.TwoFactorOTPResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

public class RechargeOtpFragment extends Fragment implements PaymentHandler.PaymentActivityInterface, CustomOtpTextView.OTPChangeNotifier {

    private static final String TAG = RechargeOtpFragment.class.getSimpleName();
    private static final String AMOUNT = "amount";
    private static final String NUMBER = "number";
    private static final String NAME = "name";
    private static final String OPERATOR = "operator";
    /**
     * Passed to Utils.showError in milliseconds along with the OTP send-failure message.
     */
    private static final long TIME_INTERVAL = 4000;
    /**
     * Length in milliseconds of the resend lockout. With 1000 ms ticks the label shows whole
     * seconds left, e.g. 14999 ms → 14.
     */
    private static final int MAX_WAIT_TIME = 15000;
    public static final String SELECTED_PLAN = "selected_plan";
    private double mAmount;
    private OlaClient mOlaClient;
    private String mobileNumber;
    private SpannableString mRupeeSpannable;
    private float mBitmapSize, mThumbTextSize;
    private Payment2FAType payment2FAType;
    private TwoFactorOTPResponse twoFactorOTPResponse;
    private TextView otp_resend;
    private CountDownTimer mTimer;
    private OMSessionInfo mOMSessionInfo;
    private ProgressButton mProceedbutton;
    private CustomOtpTextView mOtpTextView;
    /**
     * Shown inline both when proceed is pressed with an incomplete code and when server validation
     * fails.
     */
    private String mErrorText = "Incorrect OTP";
    private boolean mIsTxnSuccessful;
    private TextView errorText;
    private InAppPaymentDialog mDialog;
    private PlanWrapper mSelectedPlan;
    private Operator mSelectedOperator;
    TransactionOTPViewModel mViewModel;
    BBPSViewModel mbbpsViewModel;

    public static RechargeOtpFragment newInstance(double amount, String number, PlanWrapper selectedPlan
            ,Operator operator) {
        RechargeOtpFragment otpFragment = new RechargeOtpFragment();
        Bundle args = new Bundle();
        args.putDouble(AMOUNT, amount);
        args.putString(NUMBER, number);
        args.putParcelable(SELECTED_PLAN, selectedPlan);
        args.putParcelable(OPERATOR,operator);
        otpFragment.setArguments(args);
        return otpFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BBPSViewModel is scoped to the activity, so its state is shared with other fragments of
        // that activity. TransactionOTPViewModel is scoped to this fragment, so OTP state lives
        // and dies with it.
        mbbpsViewModel = new ViewModelProvider(requireActivity()).get(BBPSViewModel.class);
        mViewModel = new ViewModelProvider(this).get(TransactionOTPViewModel.class);
        // FLAG_SECURE blocks screenshots and screen recording. It is set on the activity's window,
        // not on this fragment's view.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (getArguments() != null) {
            // Missing keys fall back to amount 0 and number "". Without any arguments the fields
            // keep their Java defaults (0.0 and null).
            mAmount = getArguments().getDouble(AMOUNT, 0);
            mobileNumber = getArguments().getString(NUMBER, "");
            mSelectedPlan = getArguments().getParcelable(SELECTED_PLAN);
            mSelectedOperator = getArguments().getParcelable(OPERATOR);
        }
        // Converts dp to pixels, e.g. density 2.0 gives a 50 px bitmap size and 24 px thumb text
        // size.
        float screenDensity = getResources().getDisplayMetrics().density;
        mBitmapSize = 25 * screenDensity;
        mThumbTextSize = 12 * screenDensity;

        mOMSessionInfo = OMSessionInfo.getInstance();
        mOlaClient = OlaClient.getInstance(getContext());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transaction_otp, container, false);
        Toolbar toolbar = v.findViewById(R.id.otp_toolbar);

        TextView otpHeader = (TextView) v.findViewById(R.id.otp_heading_tv);
        TextView tncText = (TextView) v.findViewById(R.id.tnc_text);
        mOtpTextView = v.findViewById(R.id.otp_tv);
        errorText = v.findViewById(R.id.errorText);
        mOtpTextView.setOTPChangeNotifier(this);

        otp_resend = v.findViewById(R.id.otp_resend);
        mProceedbutton = v.findViewById(R.id.otp_progress_button);

        toolbar.setNavigationOnClickListener(v1 -> {
            onbackpress();
        });
        // The callback is bound to the view lifecycle owner, so it is removed when the view is
        // destroyed and is not registered twice when the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onbackpress();
            }
        });

        mProceedbutton.setOnClickListener(v12 -> {
            // The progress started here is stopped either by the validation-failure observer or in
            // startTransaction.
            if (mOtpTextView.isComplete()) {
                mProceedbutton.startProgress();
                // Sends the entered code together with fixed channel strings that match those used
                // when the OTP was generated.
                TwoFAValidateOTPRequest validateOTPRequest = new TwoFAValidateOTPRequest(mOtpTextView.getText(), "ola_money", "app", "bbps", "");
                mViewModel.validateOTP(validateOTPRequest);
            } else {
                mOtpTextView.setInlineError(mErrorText);
            }
        });
        otp_resend.setOnClickListener(v13 -> startResendOTP());

        // phone number shown is taken from session info, not from the fragment arguments
        otpHeader.setText(requireContext().getString(R.string.otp_sent_to_text, mOMSessionInfo.getPhoneNumber()));

        tncText.setMovementMethod(CustomMovementMethod.getInstance());
        // A fresh OTP is requested every time the view is created, and the resend link is locked
        // right after.
        send2FAOTP();

        blockResendOTP();

        // A true value disables proceed and wipes the entered code. False values are ignored.
        mViewModel.getDisableUI().observe(getViewLifecycleOwner(), disableButton -> {
            if (disableButton) {
                mProceedbutton.setEnabled(false);
                mOtpTextView.clear();
            }
        });

        // The observed Boolean reports whether the generate-OTP call succeeded: true shows a
        // toast, false shows a timed inline error.
        mViewModel.getGenerateOTPHttpStatusCode().observe(getViewLifecycleOwner(), successful -> {
            if (successful) {
                Utils.showCustomTextToast(getActivity(), getActivity().getString(R.string.otp_sent_successfully));
            } else {
                Utils.showError(errorText, "Failed to send OTP. Please try again.", TIME_INTERVAL);
            }
        });

        mViewModel.getValidateOTPHttpStatusCode().observe(getViewLifecycleOwner(), success -> {
            if (success) {
                // startTransaction clears the field. So a success value that LiveData re-delivers
                // to a new observer finds the field incomplete and does not start a second
                // payment.
                if (mOtpTextView.isComplete()) {
                    startTransaction(mAmount);
                }
            } else {
                mOtpTextView.setInlineError(mErrorText);
                mProceedbutton.stopProgress();
            }
        });

        return v;
    }

    /**
     * Pops this fragment's own back stack entry when one exists. Otherwise there is nothing to
     * return to, so the activity is closed.
     */
    private void onbackpress() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Progress is stopped and the code cleared before the handoff. Passing this lets the payment
     * helper reach the activity and check isFragmentAdded.
     */
    private void startTransaction(Double amt) {
        mProceedbutton.stopProgress();
        mOtpTextView.clear();
        mbbpsViewModel.startPaymentHelpers(this, amt, mSelectedOperator);
    }

    /**
     * The phone number comes from session info, not the fragment arguments. String.valueOf on the
     * double turns e.g. 149.0 into "149.0".
     */
    private void send2FAOTP() {
        boolean isCabsApp = OMSessionInfo.getInstance().isThisCabsApp();
        GenerateOTPRequest generateOTPRequest = new GenerateOTPRequest(mOMSessionInfo.getPhoneNumber(), String.valueOf(mAmount), "ola_money", "app", "bbps", "");
        mViewModel.generateOTP(generateOTPRequest);
    }

    /**
     * Keeps proceed enabled exactly while the OTP field reports a complete code.
     */
    @Override
    public void onOTPChanged() {
        if (mOtpTextView.isComplete()) {
            mProceedbutton.setEnabled(true);
        } else {
            mProceedbutton.setEnabled(false);
        }
    }

    /**
     * Requests a new OTP and restarts the lockout in the same order as the first send.
     */
    void startResendOTP() {
        send2FAOTP();
        blockResendOTP();
    }

    /**
     * Any running timer is cancelled first so two countdowns never write to the label at once. The
     * isVisible checks keep getString and view updates from running when the fragment is hidden or
     * detached. If it isn't visible when the countdown ends, the link stays disabled until the
     * next call here.
     */
    private void blockResendOTP() {
        otp_resend.setEnabled(false);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(MAX_WAIT_TIME, 1000) {

            public void onTick(long millisUntilFinished) {
                if (RechargeOtpFragment.this.isVisible()) {
                    otp_resend.setText(getString(R.string.resend_otp_timer_text, millisUntilFinished / 1000));
                }
            }

            public void onFinish() {
                if (RechargeOtpFragment.this.isVisible()) {
                    showResendOTP();
                }
            }

        }.start();
    }

    private void showResendOTP() {
        otp_resend.setText(this.getResources().getString(R.string.otp_resend_text));
        otp_resend.setEnabled(true);
    }

    void setRechargeOTPResponse(TwoFactorOTPResponse response) {
        this.twoFactorOTPResponse = response;
    }

    void setRecharge2FAType(Payment2FAType type) {
        this.payment2FAType = type;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard so it doesn't stay open over whatever screen comes next.
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public FragmentActivity getParentActivity() {
        // Part of PaymentActivityInterface. requireActivity throws IllegalStateException if the
        // fragment is not attached.
        return requireActivity();
    }

    @Override
    public boolean isFragmentAdded() {
        // Lets the payment helper check attachment before it touches this fragment.
        return isAdded();
    }

    /**
     * Cancels any pending network calls tagged for this fragment.
     */
    @Override
    public void onDestroyView() {
        // Requests are matched by this class's TAG. The timer is cancelled and nulled so no tick
        // or finish runs against the destroyed view, and the keyboard is hidden only while an
        // activity is still attached.
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        super.onDestroyView();
    }
}
