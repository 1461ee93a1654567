/*
 * Model side of the wallet dashboard. It sends OlaClient requests for the dashboard sections,
 * recent wallet transactions and a pending-status URL, with this object as the callback for each.
 * Replies are routed by response.which: 715 goes to the dashboard and 130 or 131 to recent
 * transactions. Other which values are ignored, in both onSuccess and onFailure.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.content.Context;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.WalletDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;

public class WalletDashboardFacilitator implements WalletDashboardContract.ModelContract,
        OlaMoneyCallback {
    private WalletDashboardContract.ViewContract mView;
    private Context mContext;
    private String mSource;
    /**
     * mSource and mDeeplink are used only for the success event tag.
     */
    private String mDeeplink;

    public WalletDashboardFacilitator(WalletDashboardContract.ViewContract view,
                                      Context context, String source, String deeplink) {
        mView = view;
        mContext = context;
        mSource = source;
        mDeeplink = deeplink;
    }

    @Override
    public void fetchDashboardSections() {
        OlaClient.getInstance(mContext).getWalletDashboardSections(this);
    }

    @Override
    public void fetchRecentTransactions(int count) {
        // Only the count varies; the type "wallet", the two zero longs and the remaining flags are
        // fixed.
        OlaClient.getInstance(mContext).getTransactions("wallet",
                count, 0L, 0L, this,
                "all", false);
    }

    @Override
    public void callAPI(String url) {
        // The public entry always uses the "status_pp_once" tag.
        callAPI(url, "status_pp_once");
    }

    private void callAPI(String url, String tag) {
        OlaClient.getInstance(mContext).getPendingStatus(url, this, tag);
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (response.which == 715) {
            // Data of any other type is silently dropped: nothing is tagged and the view gets no
            // call.
            if (response.data instanceof WalletDashboardResponse) {
                EventTagger.tagWDSuccessfullyLoaded(mSource, mDeeplink);
                mView.prepareDashboard((WalletDashboardResponse) response.data);
            }
        } else if (response.which == 130 ||
                response.which == 131) {
            if (response.data instanceof RecentTxnResponse) {
                mView.showRecentTransactions((RecentTxnResponse) response.data);
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (response.which == 715) {
            EventTagger.tagWDLoadErrorShown(response.message);
            String title = null;
            // 637: no internet connection
            if (response.status == 637) {
                title = "No Internet Connection";
            }
            mView.showFailureSheet(title, response.message);
        }else if (response.which == 130 ||
                response.which == 131) {
            // A failure is passed to the view as null, so showRecentTransactions must handle a
            // null response.
            mView.showRecentTransactions(null);
        }
    }
}
