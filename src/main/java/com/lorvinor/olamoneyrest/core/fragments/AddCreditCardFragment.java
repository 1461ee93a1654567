/*
 * Collects a credit card number and expiry, checks them locally, and confirms the card through two
 * chained server calls before announcing it on the EventBus. onClick validates the input and calls
 * getBillWithoutPaymentHash with the first six digits. onSuccess receives its 116 response and
 * calls loadCardDetails with the same prefix. The 670 response then decides, from the returned
 * Card, whether to post SiCreditCardAddedEvent. The number and expiry stay in fields between these
 * calls because the event is built from them, and error paths show mErrorTextView, which
 * mErrorTimer hides again later.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.SiCreditCardAddedEvent;
import com.lorvinor.olamoneyrest.core.widgets.CreditCardEditText;
import com.lorvinor.olamoneyrest.core.widgets.ExpiryDateEditText;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that helps the user to add his credit cards with ease.
 */
@SuppressWarnings("unused")
public class AddCreditCardFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {

    public static final String CC_CARD_MASTER = "MAST";
    private CreditCardEditText mCardNumberEdit;
    private ExpiryDateEditText mExpiryEdit;
    private Toolbar toolbar;
    private TextView mErrorTextView;
    /**
     * Stored with spaces removed on each save tap and read again in onSuccess, both to request
     * card details and to build the posted event.
     */
    private String mCardNumber;
    private String mExpirationMonth;
    private String mExpirationYear;
    private ProgressDialog mProgressDialog;

    /**
     * Interval equals the total, so onTick does nothing and onFinish hides the error text two
     * seconds after start is called.
     */
    private CountDownTimer mErrorTimer = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            mErrorTextView.setVisibility(View.GONE);
        }
    };

    public AddCreditCardFragment() {

    }

    public static AddCreditCardFragment newInstance() {
        Bundle args = new Bundle();
        AddCreditCardFragment fragment = new AddCreditCardFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_add_credit_card, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mCardNumberEdit = view.findViewById(R.id.card_edit);
        mExpiryEdit = view.findViewById(R.id.txt_card_expiry_date);
        mErrorTextView = view.findViewById(R.id.facc_errorText);
        view.findViewById(R.id.save_card_button).setOnClickListener(this);

        // Created with the view and closed in onDestroyView. It is not cancelable, so it stays
        // until a response handler or an error path dismisses it.
        mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);

        Utils.showKeyboard(mCardNumberEdit);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save_card_button) {
            // getCardNumber may return null. Spaces are stripped, so "1234 5678" becomes
            // "12345678", which is used for the type check and gives the prefix "123456".
            mCardNumber = null != mCardNumberEdit.getCardNumber() ? mCardNumberEdit.getCardNumber().replace(" ", "") : null;
            if (!TextUtils.isEmpty(mCardNumber)) {
                OMSessionInfo.getInstance().tagEvent("si save card clicked");
                Card.CardType cardType = Card.getCardType(mCardNumber);
                // Only MAST and VISA go on to the server. DEFAULT gets neither an event nor a
                // message, and any other type logs the failure event but shows no error text.
                if (cardType == Card.CardType.MAST || cardType == Card.CardType.VISA) {
                    mExpirationMonth = mExpiryEdit.getExpiryMonth();
                    mExpirationYear = mExpiryEdit.getExpiryYear();
                    if (!TextUtils.isEmpty(mExpirationMonth) && !TextUtils.isEmpty(mExpirationYear)) {
                        if (!mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                        try {
                            OlaClient client = OlaClient.getInstance(getActivity());
                            // The lookup needs the first six digits, so a shorter number fails
                            // here and the dialog shown just above is dismissed again.
                            if (mCardNumber.length() >= 6) {
                                client.getBillWithoutPaymentHash(mCardNumber.substring(0, 6), this);
                            } else {
                                mProgressDialog.dismiss();
                                mErrorTextView.setText(R.string.invalid_card_details);
                                mErrorTextView.setVisibility(View.VISIBLE);
                                mErrorTimer.start();
                            }
                        } catch (IllegalArgumentException e) {
                            OlaLog.e("AddCreditCardFragment", e.getMessage(), e);
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mErrorTextView.setText(R.string.something_went_wrong);
                            mErrorTextView.setVisibility(View.VISIBLE);
                            mErrorTimer.start();
                        }

                    } else {
                        mErrorTextView.setText(R.string.invalid_card_details);
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTimer.start();
                    }
                } else if (cardType != Card.CardType.DEFAULT) {
                    OMSessionInfo.getInstance().tagEvent("si save card failed");
                }
            } else {
                mErrorTextView.setText(R.string.invalid_card_details);
                mErrorTextView.setVisibility(View.VISIBLE);
                mErrorTimer.start();
            }
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Responses can arrive after the fragment is detached; in that case views and getActivity
        // are not touched.
        if (!isAdded()) return;

        // 670 ends the chain: the dialog closes, and the card is accepted only if its type is CC
        // and its brand VISA or MAST, ignoring case. Data that is not a Card leaves no message.
        if (response.which == 670) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if(response.data instanceof Card) {
                Card card = (Card) response.data;
                if ("CC".equalsIgnoreCase(card.cardType) && ("VISA".equalsIgnoreCase(card.cardBrand) ||
                        "MAST".equalsIgnoreCase(card.cardBrand))) {
                    OMSessionInfo.getInstance().tagEvent("si save card success");
                    // Carries the number and expiry held in fields, together with the type and
                    // brand from the response.
                    EventBus.getDefault().post(new SiCreditCardAddedEvent(mCardNumber, mExpirationMonth,
                            mExpirationYear, ((Card) response.data).cardType, ((Card) response.data).cardBrand));
                } else {
                    OMSessionInfo.getInstance().tagEvent("si save card failed");
                    mErrorTextView.setText(R.string.invalid_card_details);
                    mErrorTextView.setVisibility(View.VISIBLE);
                    mErrorTimer.start();
                }
            }

        } else if (response.which == 116) {
            if (!TextUtils.isEmpty(mCardNumber)) {
                if (response.data instanceof GetBillResponse) {
                    OlaClient.getInstance(getActivity()).loadCardDetails(mCardNumber.substring(0, 6),
                            (GetBillResponse) response.data, this);
                }
            }
        }
    }

    /**
     * Failures of both chained requests are handled alike; the failure event is tagged only for
     * 670.
     */
    @Override
    public void onFailure(OlaResponse response) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (response.which == 670) {
            OMSessionInfo.getInstance().tagEvent("si save card failed");
        }

        mErrorTextView.setText(R.string.something_went_wrong);
        mErrorTextView.setVisibility(View.VISIBLE);
        mErrorTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog here so it does not outlive the view it was created with.
        ArrayList<Dialog> dialogs = new ArrayList<Dialog>(Collections.<Dialog>singletonList(mProgressDialog));
        Utils.closeDialogs(dialogs);
    }
}
