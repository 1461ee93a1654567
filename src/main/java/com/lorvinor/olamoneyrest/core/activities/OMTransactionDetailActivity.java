package com.lorvinor.olamoneyrest.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.TxnSupportShowEvent;
import com.lorvinor.olamoneyrest.core.fragments.OMTransactionDetailFragment;
import com.lorvinor.olamoneyrest.core.fragments.OMTxnSupportFragment;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.request.SubmitTxnIssue;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

/**
 * Details of one transaction, and help on it: the detail screen posts TxnSupportShowEvent for the
 * support form, which posts SubmitTxnIssue; the report goes to the server from here. Opened
 * without a transaction, it shows the latest one.
 */
public class OMTransactionDetailActivity extends BaseOMActivity implements OlaMoneyCallback {

    public static final String TAG = "OMTransactionDetailActivity";
    private static final String SUPPORT_FRAGMENT_TAG = "OMTxnSupportFragment";

    private ViewGroup mBaseView;

    public static void start(Context context, OMTransaction transaction) {
        if (context == null || transaction == null) {
            return;
        }
        Intent intent = new Intent(context, OMTransactionDetailActivity.class);
        intent.putExtra(OMTransactionDetailFragment.ARG_TRANSACTION, new Gson().toJson(transaction));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omtransaction_detail);
        mBaseView = findViewById(R.id.fragment_container);
        if (savedInstanceState == null) {
            String transaction = getIntent().getStringExtra(OMTransactionDetailFragment.ARG_TRANSACTION);
            if (TextUtils.isEmpty(transaction)) {
                showProgressDialog();
                OlaClient.getInstance(this).getTransactions("all", 1, System.currentTimeMillis(), 0L,
                        this, "all", false);
            } else {
                showDetail(transaction);
            }
        }
    }

    private void showDetail(String transactionJson) {
        Bundle bundle = new Bundle();
        bundle.putString(OMTransactionDetailFragment.ARG_TRANSACTION, transactionJson);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                OMTransactionDetailFragment.newInstance(bundle)).commit();
    }

    public void onEventMainThread(TxnSupportShowEvent event) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        OMTxnSupportFragment.newInstance(event.transactionId, event.type), SUPPORT_FRAGMENT_TAG)
                .addToBackStack(SUPPORT_FRAGMENT_TAG).commit();
    }

    public void onEventMainThread(SubmitTxnIssue issue) {
        OlaClient.getInstance(this).submitTransactionIssue(issue, this);
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (isFinishing()) return;
        // 130: the latest transaction, 712: the issue report
        if (response.which == 130) {
            hideProgressDialog();
            RecentTxnResponse txnResponse = response.data instanceof RecentTxnResponse ? (RecentTxnResponse) response.data : null;
            if (txnResponse != null && txnResponse.transactions != null && txnResponse.transactions.length > 0) {
                showDetail(new Gson().toJson(txnResponse.transactions[0]));
            } else {
                Utils.showCustomTextToast(this, getString(R.string.something_went_wrong));
                finish();
            }
        } else if (response.which == 712) {
            Utils.showCustomTextToast(this, getString(R.string.issue_reported));
            closeSupport();
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (isFinishing()) return;
        if (response.which == 130) {
            hideProgressDialog();
            Utils.showCustomTextToast(this, getString(R.string.something_went_wrong));
            finish();
        } else if (response.which == 712) {
            Utils.showCustomTextToast(this, TextUtils.isEmpty(response.message)
                    ? getString(R.string.something_went_wrong) : response.message);
            closeSupport();
        }
    }

    /**
     * The form blocks its own close once submitted, so the host closes it.
     */
    private void closeSupport() {
        if (getSupportFragmentManager().findFragmentByTag(SUPPORT_FRAGMENT_TAG) != null) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }
}
