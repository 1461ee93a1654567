/*
 * Polls the status of a UPI recharge by transaction id and ends its activity with the outcome.
 * Polling runs on a main-looper Handler: mTransactionPollRunnable requests the status and reposts
 * itself every mPollingInterval until mPollingDuration has passed since mStartTime. After that,
 * mPollCompleteRunnable cancels outstanding requests and makes one last request with mIsLastCall
 * set. Replies reach onSuccess and onFailure. A success or non-pending status ends the screen;
 * once mIsLastCall is set, a pending reply or a failed request does too. Ending goes through
 * dieAfterSettingResult, which stops the runnables and the timer and sets the activity result. The
 * in-app flow uses another layout with a countdown that only updates text.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.UPIRechargeStatus;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.Calendar;

public class UPIPollingFragment extends Fragment implements OlaMoneyCallback {
    public static final String TAG = UPIPollingFragment.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView mTimeText;
    private TextView mMessageText;

    /**
     * Wall-clock time taken in onCreateView. The polling window is measured from here, not from
     * when polling actually starts, and a recreated view restarts it.
     */
    private long mStartTime;
    private OlaClient mOlaClient;
    private CountDownTimer mDisplayTimer;
    /**
     * Set only by mPollCompleteRunnable and never reset, so every later reply, including one from
     * an earlier request still in flight, is treated as final.
     */
    private boolean mIsLastCall;

    private String mTransactionId;
    private long mPollingDuration;
    private long mPollingInterval;
    /**
     * Selects the layout, the header text and whether the countdown runs. It is false when there
     * are no arguments.
     */
    private boolean mInAppFlow;

    /**
     * Bound to the main looper so the runnables run on the UI thread, where isAdded and the views
     * are used.
     */
    private Handler mHandler;

    private final static String TRANSACTION_ID = "transaction_id";
    private final static String POLLING_DURATION = "polling_duration";
    private final static String POLLING_INTERVAL = "polling_interval";
    private final static String START_POLLING = "start_polling";
    private final static String TRANSACTION_TYPE = "transaction_type";

    /**
     * 4 * 60 * 1000 = 240000 ms, i.e. four minutes. Used only when the arguments lack the key.
     */
    private static final long DEFAULT_POLLING_DURATION = 4 * 60 * 1000;
    /**
     * 10 * 1000 = 10000 ms between regular status requests, used only when the key is absent.
     */
    private static final long DEFAULT_POLLING_INTERVAL = 10 * 1000;

    /**
     * Sent back as the "status" extra. It starts as "pending" and becomes "success" or "failed"
     * only on a final status, so a pending reply to the last call keeps "pending".
     */
    private String mLastKnownStatus;

    public static UPIPollingFragment newInstance(String transactionId, long pollingDuration,
                                                 long pollingInterval, boolean startPolling,
                                                 float amount, boolean inAppFlow) {
        UPIPollingFragment fragment = new UPIPollingFragment();
        Bundle b = new Bundle();
        b.putString(TRANSACTION_ID, transactionId);
        b.putLong(POLLING_DURATION, pollingDuration);
        b.putLong(POLLING_INTERVAL, pollingInterval);
        b.putBoolean(START_POLLING, startPolling);
        // These two keys are literals rather than constants; onCreateView reads the same literals,
        // so both places must change together.
        b.putFloat("amount", amount);
        b.putBoolean("inapp_flow", inAppFlow);
        fragment.setArguments(b);
        return fragment;
    }

    public UPIPollingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean startPolling = false;
        float amount = 0f;
        if(getArguments() != null) {
            Bundle b = getArguments();
            mTransactionId = b.getString(TRANSACTION_ID);
            // Without arguments the duration and interval stay 0 and startPolling stays false. A
            // later startNetworkCall would then go straight to the final request, because the
            // window is already over.
            mPollingDuration = b.getLong(POLLING_DURATION, DEFAULT_POLLING_DURATION);
            mPollingInterval = b.getLong(POLLING_INTERVAL, DEFAULT_POLLING_INTERVAL);
            startPolling = b.getBoolean(START_POLLING, false);
            amount = b.getFloat("amount", 0f);
            mInAppFlow = b.getBoolean("inapp_flow", false);
        }
        View view;
        if(mInAppFlow) {
            view = inflater.inflate(R.layout.fragment_upi_polling_ext_merch, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_upi_polling, container, false);
        }
        mToolbar = view.findViewById(R.id.toolbar);
        AppCompatTextView headerText = view.findViewById(R.id.wait_header);
        mMessageText = view.findViewById(R.id.wait_message);

        if(mInAppFlow) {
            // The amount is shown via String.valueOf, so 50f appears as "50.0".
            headerText.setText(getString(R.string.accept_upi_payment_header, String.valueOf(amount)));
            mTimeText = view.findViewById(R.id.time_text);
            mTimeText.setText(getString(R.string.time_text_min, Utils.getRemainingTimeMinSec(mPollingDuration)));
            // Ticks every 1000 ms over the polling duration and only changes text. onFinish does
            // not stop polling; the final result still comes from the handler path.
            mDisplayTimer = new CountDownTimer(mPollingDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTimeText.setText(getString(R.string.time_text_min,
                            Utils.getRemainingTimeMinSec(millisUntilFinished)));
                }

                @Override
                public void onFinish() {
                    mMessageText.setText(R.string.getting_final_status);
                    mTimeText.setText(getString(R.string.time_text_min, "00:00"));
                }
            };
            mDisplayTimer.start();
        }

        mLastKnownStatus = "pending";

        mStartTime = Calendar.getInstance().getTimeInMillis();
        mHandler = new Handler(Looper.getMainLooper());
        mOlaClient = OlaClient.getInstance(getContext());
        // When startPolling is false, polling waits for an outside call to startNetworkCall. That
        // call needs mHandler and mOlaClient, which exist only after this method has run.
        if(startPolling) {
            startNetworkCall();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }
    }

    private Runnable mTransactionPollRunnable = new Runnable() {
        @Override
        public void run() {
            // When detached it neither requests nor reposts, so the polling chain stops here.
            if (isAdded()) {
                // The request is made before the time check, so the run that finds the window over
                // still fires one request before posting mPollCompleteRunnable.
                mOlaClient.getUPIRechargeStatus(mTransactionId, UPIPollingFragment.this,
                        new VolleyTag("UPIActivity", TAG, null));
                long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
                // For example, with 240000 ms duration and 10000 ms interval, runs happen about
                // every 10 s. The first run at or past start + 240000 posts mPollCompleteRunnable
                // instead of rescheduling.
                if (currentTimeStamp < mStartTime + mPollingDuration) {
                    mHandler.postDelayed(mTransactionPollRunnable, mPollingInterval);
                } else {
                    mHandler.post(mPollCompleteRunnable);
                }
            }
        }
    };

    private Runnable mPollCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            if(isAdded()) {
                mIsLastCall = true;
                // Asks OlaClient to cancel requests under a tag built from TAG, then issues the
                // final request. How tags are matched is up to OlaClient.
                mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
                mOlaClient.getUPIRechargeStatus(mTransactionId, UPIPollingFragment.this,
                        new VolleyTag("UPIActivity", TAG, null));
            }
        }
    };

    /**
     * Posts rather than runs, so the first request happens on the handler's next pass. The elapsed
     * time picks regular polling or the final request.
     */
    public void startNetworkCall() {
        long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        if (currentTimeStamp < mStartTime + mPollingDuration) {
            mHandler.post(mTransactionPollRunnable);
        } else {
            mHandler.post(mPollCompleteRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes pending runs, but nothing here reposts them on resume. Polling continues only if
        // startNetworkCall is called again.
        mHandler.removeCallbacks(mTransactionPollRunnable);
        mHandler.removeCallbacks(mPollCompleteRunnable);
    }

    @Override
    public void onDestroyView() {
        // Stops onTick and onFinish from setting text on views that are being destroyed.
        if(mDisplayTimer != null) {
            mDisplayTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Replies after detach are dropped, since getString and getActivity need an attached
        // fragment.
        if(!isAdded()) {
            return;
        }
        boolean statusFinal = false, success = false;
        // 690: UPI recharge status request
        if (response.which == 690 && response.data != null
                && response.data instanceof UPIRechargeStatus) {
            UPIRechargeStatus rechargeStatus = (UPIRechargeStatus) response.data;
            // Compared case-insensitively, so "SUCCESS" also counts. A null status fails both
            // checks and falls into the failed branch.
            if ("success".equalsIgnoreCase(rechargeStatus.paymentStatus)) {
                statusFinal = true;
                success = true;
                mLastKnownStatus = "success";
            } else if ("pending".equalsIgnoreCase(rechargeStatus.paymentStatus)) {
                // Pending stays open during regular polling and becomes final only after the last
                // call.
                statusFinal = mIsLastCall;
            } else {
                statusFinal = true;
                mLastKnownStatus = "failed";
            }
            if (statusFinal) {
                // On success no message is sent. "rejected" maps to upi_rejected; anything else,
                // including a pending reply to the last call, maps to upi_failure.
                String messageToUser = success ? null : "rejected".equalsIgnoreCase(rechargeStatus.paymentStatus) ?
                        getString(R.string.upi_rejected) : getString(R.string.upi_failure);
                dieAfterSettingResult(false, success, messageToUser);
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if(!isAdded()) {
            return;
        }
        // A failed regular poll is ignored and the next scheduled run retries. Only a failure
        // after the last call ends the screen, with no message.
        if (response.which == 690) {
            if (mIsLastCall) {
                dieAfterSettingResult(false, false, null);
            }
        }
    }

    /**
     * Within this class userCancelled is always passed as false. Both runnables are removed first
     * so no further request is posted after the result.
     */
    public void dieAfterSettingResult(boolean userCancelled, boolean success, String responseMessage) {
        mHandler.removeCallbacks(mTransactionPollRunnable);
        mHandler.removeCallbacks(mPollCompleteRunnable);
        if(mDisplayTimer != null) {
            mDisplayTimer.cancel();
        }

        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("status", mLastKnownStatus);
            intent.putExtra("user_cancelled", userCancelled);
            intent.putExtra("response_message", responseMessage);
            intent.putExtra("transaction_id", mTransactionId);

            // Only success yields RESULT_OK. Failures, pending timeouts and user cancels all yield
            // RESULT_CANCELED and are told apart by the extras.
            getActivity().setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            getActivity().finish();
        }
    }

    /**
     * getString needs an attached fragment, so call this only while it is added.
     */
    public String getBackInterventionMessage() {
        if(mInAppFlow) {
            return getString(R.string.upi_inapp_poll_back_message);
        } else {
            return getString(R.string.upi_poll_back_message);
        }
    }
}
