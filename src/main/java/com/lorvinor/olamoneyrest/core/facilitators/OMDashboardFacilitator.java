/*
 * Fetches the main dashboard, balance, recent transactions and user config through OlaClient, then
 * sends replies to the view based on their which code. The context is held weakly, so calls that
 * need it are skipped once it is gone. A failed operator load is retried on a Handler tied to the
 * constructing thread, every 5 seconds, while no operator cache exists and the retry count allows.
 * An IUpdateToken listener passes token refresh success or failure on to the view.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.endpoints.Endpoint;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.fragments.OlaMoneyDashboard;
import com.lorvinor.olamoneyrest.interfaces.IUpdateToken;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OMDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;

import java.lang.ref.WeakReference;

public class OMDashboardFacilitator implements OMDashboardContract.ModelContract, OlaMoneyCallback {

    private OlaClient mOlaClient;
    private WeakReference<Context> mContext;
    private OMDashboardContract.ViewContract mView;
    private Handler mMainHandler;
    private String mSource;
    private String mDeeplink;
    /**
     * Counts loadOperators requests actually sent; onFailure retries only while it is at most 5.
     */
    private int mOperatorApiPollingCount;
    private VolleyTag mDefaultVolleyTag;
    boolean isFirstTime = true;

    public OMDashboardFacilitator(OMDashboardContract.ViewContract view, Context context, String source, String deeplink) {
        mView = view;
        mContext = new WeakReference<>(context);
        mSource = source;
        mDeeplink = deeplink;
        mOlaClient = OlaClient.getInstance(context);
        // Looper.myLooper() is the constructing thread's looper, so delayed retries run on that
        // thread.
        mMainHandler = new Handler(Looper.myLooper());
        // One tag built from OlaMoneyDashboard.LOGTAG and shared by the recents, user-config and
        // operator requests.
        mDefaultVolleyTag = new VolleyTag(null,
                OlaMoneyDashboard.LOGTAG
                , null);
    }

    @Override
    public void fetchOperatorListIfNeeded() {
    }

    @Override
    public void fetchDashboardSections() {
        Log.e("Refresh And", "inside fetchDashboardSections" + this);
        // Passes 0 for both long arguments and the fixed tag "tagg"; the reply comes back to this
        // object's onSuccess or onFailure.
        mOlaClient.getOMDashboardSections(this, 0L, 0L, "tagg");
    }

    @Override
    public void fetchAccountSummery() {
        mOlaClient.getBalance(this);
    }

    @Override
    public void fetchRecentTransactions(int limit) {
        mOlaClient.getAllRecents(limit, this, mDefaultVolleyTag);
    }

    @Override
    public void fetchUserConfig() {
        // The context is weak, so the request is skipped once it has been collected.
        if (mContext != null && mContext.get() != null) {
            mOlaClient.getUserConfig(mContext.get(), this, mDefaultVolleyTag);
        }
    }

    @Override
    public void resetOnResume() {
        // Only sets the flag back; no request is made.
        isFirstTime = true;
    }

    private void loadOperators() {
        if (mContext != null && mContext.get() != null) {
            // The count rises only when a request is really sent, since a lost context skips both.
            mOperatorApiPollingCount++;
            mOlaClient.getOperators("ALL", "ALL", this, mDefaultVolleyTag);
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (response.which == 714) {
            // Dashboard data goes to the view after a success event is logged; data of any other
            // type is dropped.
            if (response.data instanceof OMDashboardResponse) {
                EventTagger.tagCDSuccessfullyLoaded(mSource, mDeeplink);
                mView.prepareDashboard((OMDashboardResponse) response.data);
            }
        } else if (response.which == 686) {
            if (response.data instanceof UserConfigResponse) {
                // Only signals the view; the UserConfigResponse itself is not passed on.
                mView.onUserConfigResponse();
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (response.which == 714) {
            EventTagger.tagCDLoadErrorShown(response.message);
            // Status 637 gives the title "No Internet Connection"; any other status gives a null
            // title.
            mView.showFailureSheet(response.status == 637 ? "No Internet Connection" : null, response.message);
        } else if (response.which == 222) {
            // The failure event is logged only when a message is present.
            if (response.message != null) {
                EventTagger.tagApiFailiure("api_failed", Endpoint.BASE_URL + "servicepayments/v5/servicePayments/operatorConfig/operators", response.message, mContext.get(), OlaMoneyActivity.TAG);
            }
            // Retry loading operators a limited number of times while nothing is cached
            if (mContext != null && mContext.get() != null && mOperatorApiPollingCount <= 5 && (OperatorUtils.getOperatorCacheModel(mContext.get()) == null)) {
                // The retry goes through loadOperators, which checks the context again before
                // sending.
                mMainHandler.postDelayed(OMDashboardFacilitator.this::loadOperators, 5000L);
            }
        } else if (response.which == 686) {
            if (response.message != null) {
                EventTagger.tagApiFailiure("api_failed", Endpoint.BASE_URL + "/olamoney/v3/users/config", response.message, mContext.get(), OlaMoneyActivity.TAG);
            }
        }
    }

    /**
     * Listener for token refresh; each callback checks the view for null before using it.
     */
    private IUpdateToken mUpdateToken = new IUpdateToken() {

        @Override
        public void updateTokenApiFailed(String reason) {
            if (mView != null) {
                // The title and message are fixed and do not depend on the reason passed in.
                mView.showFailureSheet("There seems to be some Problem!", "Something went wrong, please try again");
            }
        }

        @Override
        public void updatedToken(String token) {
            if (mView != null) {
                mView.callApisWithUpdatedToken();
            }
        }
    };
}
