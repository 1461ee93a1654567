/*
 * Shows a short-lived payment code taken from tokens cached in OMSessionInfo and keeps its
 * remaining validity on screen. When the code view is first laid out, its width is recorded and
 * the first cached token is shown, with the text shrunk to fit; if that token is no longer valid,
 * fresh tokens are requested through OlaClient. A Timer task runs every minute to update the
 * countdown and loads new tokens once the deadline passes. The regenerate link marks the cached
 * tokens expired and sends them with the refresh request. Both server callbacks give the received
 * tokens a local expiry time, save them to the session and display a token again.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.PaymentToken;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PaymentTokensResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PaymentCodeFragment extends Fragment {

    /**
     * Fallback code text size in sp, used when shrinking would bring the size to zero or below.
     */
    private static final int DEFAULT_TEXT_SIZE = 56;
    /**
     * Milliseconds taken off each token's validity to allow for transit time, so the local expiry
     * comes before the server's rather than after it.
     */
    private static final long DEFAULT_NETWORK_LATENCY = 5000;
    private TextView mPaymentTextCode;

    private TextView mPaymentCodeValidity;

    /**
     * Width in pixels of the code view, captured on first layout; setPaymentCodeText needs it, so
     * tokens are shown only after that point.
     */
    private int mPaymentTextCodeWidth;

    private PaymentToken mPaymentToken;

    private OMSessionInfo mOMSessionInfo;

    private OlaClient mOlaClient;

    /**
     * Holds the Timer for the token on display; it is cancelled before a replacement is created
     * and when the view is destroyed.
     */
    private Timer tokenTimer;

    private float mTwoSPPixelSize;

    private float mDefaultTextSize;

    private ProgressBar mProgressBar;

    private float mScreenDensity;

    /**
     * This flag and the next one make sure each analytics event is tagged at most once per
     * fragment instance.
     */
    private boolean mTabChangedEventSent = false;

    private boolean mCodeShownEventSent = false;

    public static PaymentCodeFragment getInstance() {
        return new PaymentCodeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOMSessionInfo = OMSessionInfo.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_code, container, false);
        mPaymentTextCode = view.findViewById(R.id.fragment_payment_code_text_code);
        mPaymentCodeValidity = view.findViewById(R.id.fragment_payment_code_validity);
        TextView refreshPaymentCode = view.findViewById(R.id.fragment_payment_code_regenerate);
        mProgressBar = view.findViewById(R.id.regenerate_progress_bar);
        // The spinner stays in place of the code until mRefreshCallback answers.
        refreshPaymentCode.setOnClickListener(v -> {
            OMSessionInfo.getInstance().tagEvent("pin regenerate clicked event");
            showProgressBar();
            expirePaymentTokens();
        });
        // The view's width is 0 before layout, so showing or loading tokens waits for the first
        // global layout.
        mPaymentTextCode.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 2 sp in pixels, used as the step when shrinking the code text.
        mTwoSPPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, displayMetrics);

        // default text size converted from sp to pixels
        mDefaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, displayMetrics);
        mScreenDensity = displayMetrics.density;
        return view;
    }

    /**
     * The spinner and the code text swap visibility, so exactly one of them shows at a time.
     */
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        mPaymentTextCode.setVisibility(View.VISIBLE);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mPaymentTextCode.setVisibility(View.GONE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOlaClient = OlaClient.getInstance(getContext());
    }

    /**
     * Updates expiry time of the token to be displayed on UI
     * @param expiryTime time to expiry
     */
    private void updateExpiryTime(String expiryTime) {
        // Timer ticks and network callbacks can arrive after the fragment is detached, and
        // getString and getContext do not work then.
        if (!isAdded()) {
            return;
        }
        // A null or empty time means the token has expired, so the label gets the error colour and
        // an icon. Any other text, including the "--:--" placeholder, is shown as remaining
        // validity.
        if (!TextUtils.isEmpty(expiryTime)) {
            mPaymentCodeValidity.setCompoundDrawables(null, null, null, null);
            mPaymentCodeValidity.setTextColor(ContextCompat.getColor(getContext(), R.color.text_somewhat_black));
            mPaymentCodeValidity.setText(getString(R.string.valid_for_next, expiryTime));
        } else {
            mPaymentCodeValidity.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.icon_pending_tick), null, null, null);
            mPaymentCodeValidity.setTextColor(ContextCompat.getColor(getContext(), R.color.lnp_error_bg));
            mPaymentCodeValidity.setText(R.string.expired_token);
        }
    }

    /**
     * Marks the cached tokens as expired and requests fresh ones from the server.
     */
    private void expirePaymentTokens() {
        // Tokens are flagged in place, so the cached list holds expired tokens even if the request
        // fails. With no cached list, null is sent.
        List<PaymentToken> paymentTokens = mOMSessionInfo.getPaymentTokens();
        PaymentToken[] tokens = null;
        if (paymentTokens != null) {
            for (PaymentToken token : paymentTokens) {
                token.expired = true;
            }
            tokens = new PaymentToken[paymentTokens.size()];
            paymentTokens.toArray(tokens);
        }
        mOlaClient.refreshPaymentCodeTokens(tokens, mRefreshCallback);
    }

    /**
     * Shows the earliest of the cached tokens and starts its countdown.
     * @return true if a valid token was available from cached tokens
     */
    private boolean setPaymentToken() {
        // Tokens are sorted by PaymentToken's own ordering and the first one is shown even if it
        // has already expired. The result reports whether its expiryTime is still ahead of now,
        // which tells the layout listener to fetch new tokens.
        boolean isAvailable = false;
        List<PaymentToken> paymentTokens = mOMSessionInfo.getPaymentTokens();
        // Hidden first because this runs at the end of every load or refresh, whether or not any
        // token exists.
        hideProgressBar();
        if (paymentTokens != null && !paymentTokens.isEmpty()) {
            Collections.sort(paymentTokens);
            mPaymentToken = paymentTokens.get(0);
            String expiryTime = Utils.getTimeLeft(mPaymentToken.expiryTime);
            updateExpiryTime(expiryTime);
            setPaymentCodeText(mPaymentToken.paymentCode);
            if (!mCodeShownEventSent) {
                sendCodeShownEvent();
            }
            if (tokenTimer != null) {
                tokenTimer.cancel();
            }
            tokenTimer = new Timer();
            // The first tick comes one minute after display and then one arrives every minute; the
            // updateExpiryTime call above covers the moment of display.
            tokenTimer.schedule(new TokenTimer(mPaymentToken.expiryTime), 60 * 1000, 60 * 1000);
            if (mPaymentToken.expiryTime > Calendar.getInstance().getTimeInMillis()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Called the first time the field with code is shown. We send this event only once.
     */
    private void sendCodeShownEvent() {
        if (mCodeShownEventSent) {
            return;
        }
        OMSessionInfo.getInstance().tagEvent("pin shown");
        mCodeShownEventSent = true;
    }

    /**
     * Sets the code into textview, shrinking the text size until it fits the width of the text view.
     * @param text text to display
     */
    private void setPaymentCodeText(String text) {
        float textSize;
        TextPaint textPaint = new TextPaint();

        int boundSize = mPaymentTextCodeWidth;
        textSize = mPaymentTextCode.getTextSize();
        textPaint.set(mPaymentTextCode.getPaint());
        textPaint.setTextSize(textSize);
        // Measures at the current size, steps down 2 sp at a time until the text fits, then takes
        // one extra step as margin. Example at density 2 and font scale 1 with a 56 sp size: 112
        // px measuring 600 px against a 500 px width drops through 108, 104, 100 and 96 to 92 px
        // (about 493 px wide), then to 88 px, which is set as 44 dp.
        int measuredTextWidth = (int) textPaint.measureText(text, 0, text.length());
        if (measuredTextWidth > boundSize) {
            while (measuredTextWidth > boundSize) {
                textSize = textSize - mTwoSPPixelSize;
                textPaint.setTextSize(textSize);
                measuredTextWidth = (int) textPaint.measureText(text, 0, text.length());
            }
            textSize = textSize - mTwoSPPixelSize;
        }
        // Covers the case where the loop drove the size to zero or below, for example on a very
        // narrow view.
        if (textSize <= 0) {
            textSize = mDefaultTextSize;
        }

        // convert this text size back into dp
        textSize = textSize / mScreenDensity;
        mPaymentTextCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        mPaymentTextCode.setText(text);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed on the first call so tokens load once per view rather than on every
            // relayout.
            mPaymentTextCode.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            mPaymentTextCodeWidth = mPaymentTextCode.getWidth();
            if (!setPaymentToken()) {
                //no token available, need to refresh tokens from the server
                showProgressBar();
                // The placeholder is not empty, so it is shown as a validity text instead of in
                // the expired style while the request runs.
                updateExpiryTime("--:--");
                mOlaClient.refreshPaymentCodeTokens(null, mTokenLoadCallback);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the tab becomes visible, the countdown is recomputed at once instead of waiting for
        // the next minute tick.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mPaymentToken != null) {
                String expiryTime = Utils.getTimeLeft(mPaymentToken.expiryTime);
                updateExpiryTime(expiryTime);
            }
            Utils.hideKeyboard(getActivity());
            if (!mTabChangedEventSent) {
                OMSessionInfo.getInstance().tagEvent("tab changed p2m by pin event");
                mTabChangedEventSent = true;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops future ticks. A tick that is already running still checks getActivity, and
        // updateExpiryTime checks isAdded.
        if (tokenTimer != null) {
            tokenTimer.cancel();
        }
    }

    /**
     * Task that updates the countdown on UI and loads new tokens once the deadline has passed.
     */
    private class TokenTimer extends TimerTask {

        private long mDeadline;
        TokenTimer(long deadline) {
            mDeadline = deadline;
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread, so the time is computed there and the view
            // work is posted to the UI thread.
            final String timeLeft = Utils.getTimeLeft(mDeadline);
            final FragmentActivity activity = getActivity();
            if (activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateExpiryTime(timeLeft);
                        // A null time left means the deadline has passed. The label switches to
                        // expired, the spinner shows and new tokens are loaded; setPaymentToken
                        // then starts a fresh timer.
                        if (timeLeft == null) {
                            showProgressBar();
                            mOlaClient.refreshPaymentCodeTokens(null, mTokenLoadCallback);
                        }
                    }
                });
            }

        }
    }

    /**
     * Callback for loading tokens. Received tokens are saved with their local expiry time and the
     * earliest one is shown; on failure the cached tokens are shown.
     */
    private OlaMoneyCallback mTokenLoadCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            if (isAdded()){
                if (response.data instanceof PaymentTokensResponse) {
                    long calendarTime = Calendar.getInstance().getTimeInMillis();
                    List<PaymentToken> paymentTokenList = Arrays.asList(((PaymentTokensResponse) response.data).tokens);
                    for (PaymentToken paymentToken : paymentTokenList) {
                        // Server validity is relative, so the expiry becomes local time plus
                        // validUpto minus the latency margin. For example, validUpto 300000
                        // received at time T gives T + 295000.
                        paymentToken.expiryTime = calendarTime + (paymentToken.validUpto) - DEFAULT_NETWORK_LATENCY;
                    }
                    mOMSessionInfo.savePaymentTokens(paymentTokenList);
                }
                // Runs even when the data is not a token response, so the previous cache is shown
                // and the spinner is hidden.
                setPaymentToken();
            }

        }

        @Override
        public void onFailure(OlaResponse response) {
            if (isAdded()){
                // On failure the cached tokens are shown again; if there are none, the spinner is
                // hidden and no token is shown.
                setPaymentToken();
            }

        }
    };

    /**
     * Callback for expiring the tokens. On success the new tokens are saved and shown; on failure
     * the progress bar is hidden.
     */
    private OlaMoneyCallback mRefreshCallback = new OlaMoneyCallback() {


        /**
         * Saves the tokens received from the server, if any, and then calls setPaymentToken.
         *
         * @param response response from the server
         */
        @Override
        public void onSuccess(OlaResponse response) {
            // Same handling as mTokenLoadCallback: the new tokens replace the cache, which was
            // flagged expired before the request.
            if (isAdded()){
                if (response.data instanceof PaymentTokensResponse) {
                    List<PaymentToken> paymentTokenList = Arrays.asList(((PaymentTokensResponse) response.data).tokens);
                    long calendarTime = Calendar.getInstance().getTimeInMillis();
                    for (PaymentToken paymentToken : paymentTokenList) {
                        paymentToken.expiryTime = calendarTime + (paymentToken.validUpto) - DEFAULT_NETWORK_LATENCY;
                    }
                    mOMSessionInfo.savePaymentTokens(paymentTokenList);
                }
                setPaymentToken();
            }

        }

        @Override
        public void onFailure(OlaResponse response) {
            if (isAdded()){
                // Only the spinner is hidden, so the previous code shows again even though its
                // cached token is now flagged expired.
                hideProgressBar();
            }
        }

    };

}
