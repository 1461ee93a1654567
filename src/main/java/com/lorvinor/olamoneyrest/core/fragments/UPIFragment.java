/*
 * Collects a UPI address and enables the pay button only when the text has the form
 * something@something. On click, it hands the address, plus the amount and promo code from the
 * arguments, to a new UPIPaymentHelper. The fragment passes itself as that helper's
 * UPIPaymentInterface. Through it the helper can show or hide a non-cancelable progress dialog,
 * ask whether the fragment is still added, get its activity, show a timed error, or move to the
 * pending screen. Moving to the pending screen is done by posting a PendingUPIPaymentEvent on the
 * default EventBus. The dialog is created in onCreateView and nulled in onDestroyView, so the
 * callbacks null-check it.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.events.PendingUPIPaymentEvent;
import com.lorvinor.olamoneyrest.core.facilitators.UPIPaymentHelper;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * UI class for managing the various UI elements for UPI
 * */
public class UPIFragment extends Fragment implements View.OnClickListener,
        UPIPaymentHelper.UPIPaymentInterface{
    public static final String TAG = UPIFragment.class.getSimpleName();

    /**
     * Handed unchanged to Utils.showError with every error text; its unit is whatever that method
     * expects.
     */
    private final static long ERROR_TIME = 3000;

    private Toolbar mToolbar;
    private AppCompatEditText mUPIEditText;
    private Button mAddButton;
    private AppCompatTextView mErrorTextView;

    /**
     * Filled from the arguments in onCreateView. Without arguments they stay 0f and null, and the
     * button then shows the formatted zero amount.
     */
    private float mAmount;
    private String mPromoCode;

    private ProgressDialog mProgressDialog;
    /**
     * Replaced by a fresh helper on each click of the add button, with the address read at that
     * moment.
     */
    private UPIPaymentHelper mUPIPaymentHelper;

    /**
     * Use this factory method to obtain instance of the Fragment
     * @param amount : amount that the user wants to load using upi
     * @param promoCode : promoCode in case user has applied for the load
     * @return : {@link UPIFragment} instance
     */
    public static UPIFragment newInstance(float amount, String promoCode) {
        Bundle bundle = new Bundle();
        bundle.putFloat("amount", amount);
        bundle.putString("promo_code", promoCode);
        UPIFragment fragment = new UPIFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public UPIFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upi, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mUPIEditText = view.findViewById(R.id.upi_edit_text);
        mAddButton = view.findViewById(R.id.add_button);
        mErrorTextView = view.findViewById(R.id.error_message);
        if(getArguments() != null) {
            Bundle b = getArguments();
            mAmount = b.getFloat("amount");
            mPromoCode = b.getString("promo_code");
        }
        mUPIEditText.addTextChangedListener(mUPITextWatcher);
        // The float goes through String.valueOf before formatting. For example, 100f becomes
        // "100.0", which is then passed to Utils.formatAmountInTwoDigitDecimals.
        mAddButton.setText(getString(R.string.rs_format, Utils.formatAmountInTwoDigitDecimals(String.valueOf(mAmount))));
        mAddButton.setOnClickListener(this);
        // Built once per view. setCancelable(false) keeps back presses and outside touches from
        // hiding it while the helper works.
        mProgressDialog = new ProgressDialog(getContext(),R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar becomes the action bar only when the host is an AppCompatActivity; otherwise
        // it stays a plain view.
        if(getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes away so the dialog window does not outlive it. Nulling it
        // makes later showProgressDialog/dismissProgressDialog calls from the helper no-ops.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroyView();
    }

    private TextWatcher mUPITextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String upi = s.toString();
            // matches() must cover the whole string: at least one character, '@', at least one
            // character. "abc@ybl" enables the button; "abc@", "@ybl" and "" disable it. Because
            // '.' does not match a line break, text containing one also fails.
            mAddButton.setEnabled(upi.matches(".+@.+"));
        }
    };

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.add_button) {
            // The text is passed as typed, with no trimming, so surrounding spaces reach the
            // helper.
            mUPIPaymentHelper = new UPIPaymentHelper(mUPIEditText.getText().toString(),
                    mAmount, mPromoCode, this);
            mUPIPaymentHelper.startRecharge();
        }
    }

    @Override
    public void showProgressDialog() {
        // The isShowing check avoids calling show twice. The null check covers calls arriving
        // after onDestroyView.
        if(mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean isFragmentAdded() {
        // Reports Fragment.isAdded(), which is false once the fragment is detached from its
        // activity.
        return isAdded();
    }

    @Override
    public Activity getAttachedActivity() {
        return getActivity();
    }

    @Override
    public void showError(String errorText) {
        Utils.showError(mErrorTextView, errorText, ERROR_TIME);
    }

    @Override
    public void gotoPendingScreen(String transactionId, long pollingDuration, long pollingInterval) {
        PendingUPIPaymentEvent event = new PendingUPIPaymentEvent(transactionId, pollingDuration, pollingInterval);
        // No navigation happens here. The transaction id and polling timings travel in the event
        // to whichever subscriber of the default bus handles it.
        EventBus.getDefault().post(event);
    }
}
