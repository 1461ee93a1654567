/*
 * Shows the payment-limit screen and passes a chosen limit on to the rest of the app. onCreate
 * starts fetching the limits from OlaClient behind a progress dialog, and onSuccess stores them
 * for onClick to read. Tapping the bank or user limit view posts a SetPaymentLimitEvent on the
 * default EventBus with that view's text, a payment type, and the amount and count from the loaded
 * limits. A failed fetch sets an "updated" flag in the arguments, which makes onResume fetch again
 * and clear it.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.events.SetPaymentLimitEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PaymentLimitsResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PaymentLimitFragment extends Fragment
        implements View.OnClickListener, OlaMoneyCallback {
    /**
     * Payment type values checked by the PaymentType annotation; onClick sends P2P for the user
     * view and P2Bank for the bank view.
     */
    static final int P2P = 0;
    static final int P2Bank = 1;
    static final int P2Merchant = 2;
    public static final String TAG = "PaymentLimitFragment";
    private OlaClient mOlaClient;
    /**
     * Created on first use and then reused, shown and dismissed around each fetch.
     */
    private AlertDialog mProgressDialog;
    /**
     * Null until a fetch succeeds; until then onClick sends -1 for count and amount.
     */
    private PaymentLimitsResponse mLimits;

    public PaymentLimitFragment() {
    }

    /**
     * Factory method to create a new instance of this fragment.
     */
    public static PaymentLimitFragment newInstance() {
        Bundle args = new Bundle();
        PaymentLimitFragment fragment = new PaymentLimitFragment();
        // The bundle is set before the fragment is added; onFailure marks a retry in it later.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first fetch starts here, before any view is created, and its result arrives in this
        // fragment's onSuccess or onFailure.
        mOlaClient = OlaClient.getInstance(requireContext());

        showProgressDialog();
        mOlaClient.getPaymentLimits(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_payment_limit, container, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // The toolbar's navigation icon finishes the whole host activity.
        toolbar.setNavigationOnClickListener(v -> requireActivity().finish());

        View bank = root.findViewById(R.id.bank_limit);
        bank.setOnClickListener(this);
        // Both views share this fragment as listener, and onClick tells them apart by id.
        bank = root.findViewById(R.id.user_limit);
        bank.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The cast requires each view registered in onCreateView to be a TextView; its text is
        // sent as the event's first value.
        TextView textView = (TextView) v;
        String limitCount = textView.getText().toString();
        @PaymentType
        int type = -1;
        // Count and amount stay -1 when the limits are not loaded yet or the matching limit is
        // null.
        int count = -1;
        long amount = -1;
        if (v.getId() == R.id.user_limit) {
            type = P2P;
            if (mLimits != null && mLimits.peerPaymentLimit != null) {
                count = mLimits.peerPaymentLimit.transactionCount;
                amount = mLimits.peerPaymentLimit.transactionAmount;
            }
            EventsManager.tagEvent("Send to Ola money users clicked");
            OMSessionInfo.getInstance().tagFirebaseEvent("platform_payment_limits_send_money_olamoney_user_CTA_clicked", null);
        } else if (v.getId() == R.id.bank_limit) {
            type = P2Bank;
            if (mLimits != null && mLimits.bankPaymentLimit != null) {
                count = mLimits.bankPaymentLimit.transactionCount;
                amount = mLimits.bankPaymentLimit.transactionAmount;
            }
            EventsManager.tagEvent("Transfer to bank clicked");
            OMSessionInfo.getInstance().tagFirebaseEvent("platform_olamoney_transfer_limit_page_save_CTA_clicked", null);
        }
        // Posted even when no limits are loaded, so subscribers then receive -1 for amount and
        // count.
        EventBus.getDefault().post(new SetPaymentLimitEvent(limitCount, type, amount, count));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A flag left by onFailure triggers one new fetch and is then cleared, so later resumes
        // don't fetch again.
        if (getArguments() != null && getArguments().getBoolean("updated", false)) {
            showProgressDialog();
            mOlaClient.getPaymentLimits(this);
            getArguments().putBoolean("updated", false);
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // The dialog is built and shown once; later calls only show it again if it was
            // dismissed.
            mProgressDialog = LollipopAlertDialog.
                    showProgressDialogWithMessage(getActivity(),
                            getString(R.string.please_wait));
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(OlaResponse olaResponse) {
        if (isAdded()) {
            hideProgressDialog();
            // Only a response whose which is 743 and whose data is a PaymentLimitsResponse updates
            // the limits; others just close the dialog.
            if (olaResponse.which == 743) {
                if (olaResponse.data instanceof PaymentLimitsResponse) {
                    setLimits((PaymentLimitsResponse)olaResponse.data);
                }
            }
        }
    }

    @Override
    public void onFailure(OlaResponse olaResponse) {
        // Unlike onSuccess, this runs even when the fragment is not added. It marks that the
        // limits should be fetched again on the next resume, in the bundle already set, since a
        // new one can't be set once the host has saved its state.
        hideProgressDialog();
        requireArguments().putBoolean("updated", true);
    }

    /**
     * Stores the limits that onClick reads for amount and count.
     */
    private void setLimits(PaymentLimitsResponse limits) {
        mLimits = limits;
    }

    /**
     * Source-only IntDef that lint checks on the type variable in onClick; it has no effect at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({P2P, P2Bank, P2Merchant})
    @interface PaymentType {
    }
}
