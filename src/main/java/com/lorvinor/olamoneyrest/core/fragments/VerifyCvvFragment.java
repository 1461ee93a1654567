/*
 * Asks for a saved card's three-digit CVV, sends an SI subscribe request, and on an accepted
 * subscribe loads money with that card. newInstance packs the event's amounts, dates, bill and
 * card into arguments, and onCreateView reads them into fields and draws the card. The editor
 * action starts the subscribe, onSuccess chooses one of three OlaClient load calls, and
 * onLoadResult takes the checkout's answer, returns card data to the caller and finishes the
 * activity. One non-cancelable progress dialog covers both requests, and every error appears in a
 * single text view.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.ShowCVVEvent;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SiSubscribeResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

/**
 * The subscribe and the load report through the same onSuccess and onFailure pair, which tell them
 * apart by response.which.
 */
public class VerifyCvvFragment extends Fragment implements OlaMoneyCallback {

    /**
     * 4 * 1000 = 4000, the duration handed to every Utils.showError call here.
     */
    private static final long ERROR_TIME = 4 * 1000L;

    public static final String TAG = "VerifyCvvFragment";

    /**
     * Keys for the two parcelable arguments; the other argument keys are inline literals that
     * newInstance and onCreateView must keep in step.
     */
    private static final String SI_CARD = "si_card";
    private static final String BILL = "bill";

    private TextView mCvvEditText;
    private TextView mErrorTextView;

    private ProgressDialog mProgressDialog;
    private OlaClient mOlaClient;

    /**
     * Optional bill from the event; whether it is null decides which load call onSuccess makes.
     */
    private GetBillResponse mAddMoneyBill;
    /**
     * Sent to the load call and shown in the charge instruction; it falls back to 10 only when the
     * argument is missing.
     */
    private int mLoadAmount;

    /**
     * Copied into the subscribe request; newInstance rejects zero or negative values for all
     * three.
     */
    private long mBalanceThreshold;
    private long mBalanceTarget;
    private long mEndTime;

    /**
     * Never null when the fragment comes from newInstance; onCreateView, onSuccess and
     * onLoadResult use it without a check.
     */
    private AutoRechargeActivity.CardDetail mSiCard;

    private Toolbar toolbar;

    public VerifyCvvFragment() {
        // Required empty public constructor
    }

    /**
     * Rejects the event before any screen is built: threshold, target and end time must each be
     * above zero and the card must be set, while loadAmount and bill are not checked and bill may
     * be null.
     */
    public static VerifyCvvFragment newInstance(ShowCVVEvent showCVVEvent) {
        if (showCVVEvent.thresholdAmount <= 0 || showCVVEvent.targetAmount <= 0
                || showCVVEvent.endTime <= 0 || showCVVEvent.card == null) {
            throw new IllegalArgumentException("None of threshold, target_amount or endtime can be 0," +
                    " nor card be set null");
        }
        Bundle args = new Bundle();
        args.putInt("load_amount", showCVVEvent.loadAmount);
        args.putParcelable(BILL, showCVVEvent.bill);
        args.putLong("balance_threshold", showCVVEvent.thresholdAmount);
        args.putLong("balance_target", showCVVEvent.targetAmount);
        args.putLong("end_time", showCVVEvent.endTime);
        args.putParcelable(SI_CARD, showCVVEvent.card);
        VerifyCvvFragment fragment = new VerifyCvvFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_cvv, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        TextView chargeInstruction = (TextView) view.findViewById(R.id.charge_instruction);
        FrameLayout cardContainer = (FrameLayout) view.findViewById(R.id.card_placeholder);
        final ImageView cardIcon = (ImageView) view.findViewById(R.id.img_card_logo);
        TextView cardType = (TextView) view.findViewById(R.id.card_brand_text);
        TextView lastFourDigits = (TextView) view.findViewById(R.id.txt_card_number);
        mCvvEditText = (TextView) view.findViewById(R.id.cvv_edit_text);
        mErrorTextView = (TextView) view.findViewById(R.id.fvc_errorText);

        int resId;
        // Arguments are read on every view creation, so the fields are filled again when the view
        // is recreated.
        if (getArguments() != null) {
            Bundle args = getArguments();
            mLoadAmount = args.getInt("load_amount", 10);
            mAddMoneyBill = args.getParcelable(BILL);
            mBalanceThreshold = args.getLong("balance_threshold", 0);
            mBalanceTarget = args.getLong("balance_target", 0);
            mEndTime = args.getLong("end_time", 0);
            mSiCard = args.getParcelable(SI_CARD);
        }

        chargeInstruction.setText(this.getString(R.string.charge_instruction, String.valueOf(mLoadAmount)));

        // The background is recolored only if it is a GradientDrawable. The brand match is exact
        // on the enum name, so any brand other than "VISA", including null, gets the Mastercard
        // color, icon and label.
        Drawable drawableBac = cardContainer.getBackground();
        if (Card.CardType.VISA.name().equals(mSiCard.cardBrand)) {
            resId = R.string.visa_credit_card;
            if (drawableBac instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) drawableBac;
                gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.bg_visa_card));
            }
            cardIcon.setImageResource(R.drawable.ic_visa_card_cvv);
        } else {
            resId = R.string.master_credit_card;
            if (drawableBac instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) drawableBac;
                gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.bg_mastercard));
            }
            cardIcon.setImageResource(R.drawable.ic_mastercard_card_cvv);
        }
        cardType.setText(resId);

        // Writes the number in groups of four separated by two spaces, replaces characters 5
        // through 12 with X and keeps the rest; for example 1234567890123456 becomes "1234  XXXX
        // XXXX  3456" once the trailing spaces are trimmed.
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= mSiCard.maskedCardNumber.length(); i++) {
            if (i > 4 && i < 13) {
                builder.append("X");
            } else {
                builder.append(mSiCard.maskedCardNumber.charAt(i - 1));
            }
            if (i % 4 == 0) {
                builder.append("  ");
            }
        }
        // A length that is a multiple of four leaves two trailing spaces after the last group.
        // This loop strips them, and the length check ends it on an empty builder.
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
            builder.deleteCharAt(builder.length() - 1);
        }
        lastFourDigits.setText(builder.toString());

        // Focus goes to the CVV field and the keyboard opens at once; onDestroyView hides the
        // keyboard again.
        mCvvEditText.setOnEditorActionListener(mEditActionListener);
        mCvvEditText.requestFocus();
        Utils.showKeyboard(getContext());

        // Not cancelable, so the user cannot dismiss it while the subscribe or load request is
        // running; only the callbacks or the view being destroyed dismiss it.
        mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);

        mOlaClient = OlaClient.getInstance(getContext());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instanceof test also rejects a null activity. Only an AppCompatActivity host takes
        // the toolbar as its action bar with a back arrow; with any other host the toolbar is not
        // attached.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
            }
        }
    }

    /**
     * Runs on any editor action from the CVV field. Exactly three characters starts the subscribe,
     * and returning false lets the key's default action go on. Any other length shows the
     * invalid-CVV error and returns true to consume the action, so a four-digit entry, for
     * example, is refused here.
     */
    private TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (mCvvEditText.getText().length() == 3) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                OMSessionInfo.getInstance().tagEvent("si verify cvv clicked");
                // The request is built locally with status accepted, the argument threshold,
                // target and end time, and the current time as its start.
                SiUserInfoResponse response = new SiUserInfoResponse();
                response.omSiStatus = SiStatusEnum.accepted;
                response.omSiThreshold = mBalanceThreshold;
                response.omSiTarget = mBalanceTarget;
                response.omSiStrtDt = System.currentTimeMillis();
                response.omSiEndDt = mEndTime;
                // Tagged with this fragment's TAG, like the loadMoney calls and the cancel in
                // onDestroyView.
                mOlaClient.subscribeSi(response, VerifyCvvFragment.this, new VolleyTag(AutoRechargeActivity.TAG, TAG, null));
                return false;
            } else {
                Utils.showError(mErrorTextView, getString(R.string.text_invalid_cvv), ERROR_TIME);
                return true;
            }
        }
    };

    @Override
    public void onSuccess(OlaResponse response) {
        // Callbacks that arrive after the fragment is detached are dropped, because getString
        // needs an attached fragment.
        if (!isAdded()) {
            return;
        }
        // Only a response whose which is 215 and whose data is a SiSubscribeResponse is handled;
        // any other successful response does nothing here and leaves the dialog as it is.
        if (response.which == 215) {
            if (response.data instanceof SiSubscribeResponse) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The status is compared with "success" ignoring case; any other status, or null,
                // shows the SI failure.
                if ("success".equalsIgnoreCase(((SiSubscribeResponse) response.data).status)) {
                    OMSessionInfo.getInstance().tagEvent("si subscribe enable success");
                    // The load card takes the SI card's masked number and expiry, the CVV just
                    // typed, the storable flag and the SI card's token, if there is one.
                    final Card card = new Card(mSiCard.maskedCardNumber, mSiCard.expirationMonth,
                            mSiCard.expirationYear, "",
                            mCvvEditText.getText().toString());
                    card.canStore = true;
                    card.cardToken = mSiCard.cardToken;
                    // With a bill, an empty or null token selects loadCardMoney and a token
                    // selects loadSavedCardMoney. Without a bill, loadMoney runs with "credit
                    // card" or "saved card" by the same token test. In both branches the dialog
                    // dismissed above is shown again so it covers the load.
                    if (mAddMoneyBill != null) {
                        if (!mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                        if (TextUtils.isEmpty(card.cardToken)) {
                            mOlaClient.loadCardMoney(card, mAddMoneyBill, mLoadAmount,
                                    getActivity(), this);
                        } else {
                            mOlaClient.loadSavedCardMoney(card, mAddMoneyBill, mLoadAmount,
                                    getActivity(), this);
                        }
                    } else {
                        if (!mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                        if (TextUtils.isEmpty(card.cardToken)) {
                            mOlaClient.loadMoney(card, mLoadAmount, null, "", "credit card",
                                    getActivity(), VerifyCvvFragment.this, new VolleyTag(TAG, TAG, null));
                        } else {
                            mOlaClient.loadMoney(card, mLoadAmount, null, "", "saved card",
                                    getActivity(), VerifyCvvFragment.this, new VolleyTag(TAG, TAG, null));
                        }
                    }
                } else {
                    OMSessionInfo.getInstance().tagEvent("si subscribe enable failed");
                    Utils.showError(mErrorTextView, getString(R.string.si_request_failed), ERROR_TIME);
                }
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        // Same detached guard as onSuccess.
        if (!isAdded()) {
            return;
        }
        // A failed subscribe, or a load that failed or could not start, closes the dialog and says so.
        if (response.which == 215) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            OMSessionInfo.getInstance().tagEvent("si subscribe enable failed");
            Utils.showError(mErrorTextView, getString(R.string.si_request_failed), ERROR_TIME);
        } else {
            mProgressDialog.dismiss();
            Utils.showError(mErrorTextView, getString(R.string.payment_failed_try_other_mode), ERROR_TIME);
        }
    }

    /**
     * The checkout's answer to the load (request 0 of the host): paid, onboarding ends with the SI
     * result (the checkout's "result" and the card); not paid, the failure shows here.
     */
    public void onLoadResult(int resultCode, Intent data) {
        mProgressDialog.dismiss();
        // Success needs both RESULT_OK and a non-null intent. The same intent goes back to the
        // caller with card_brand and card_number added; card_number is maskedCardNumber as stored,
        // not the X-grouped display text.
        if (resultCode == Activity.RESULT_OK && data != null) {
            getActivity().setResult(Activity.RESULT_OK, data.putExtra("card_brand", mSiCard.cardBrand)
                    .putExtra("card_number", mSiCard.maskedCardNumber));
            getActivity().finish();
        } else {
            Utils.showError(mErrorTextView, getString(R.string.payment_failed_try_other_mode), ERROR_TIME);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the activity is still reachable and dismisses the dialog so it
        // does not outlive the view. It then cancels requests tagged with this fragment's TAG
        // before super runs.
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        super.onDestroyView();
    }
}
