/*
 * Drives the postpaid dashboard by asking OlaClient for dashboard sections, recent transactions
 * and upsell status, then passing typed results to the view. Every reply comes back through
 * onSuccess or onFailure, where it is told apart by the int which code on OlaResponse. Upsell
 * status is polled by a PollTask that a Handler reposts every interval until a terminal status
 * arrives or stopPolling runs. The mDoPolling flag, the Handler and the cached task are the state
 * shared between these methods. Fetching sections first stops any running poll.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.content.Context;
import android.os.Handler;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.PostpaidDashboardResponse;
import com.lorvinor.olamoneyrest.models.UpsellSection;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;

/**
 * This class interacts with view and model to manage postpaid dashboard.
 */
public class DashboardFacilitator implements PPDashboardContract.ModelContract, OlaMoneyCallback {
    private Context mContext;
    private PPDashboardContract.ViewContract mView;

    /**
     * The task currently posted on mHandler; it is null when no poll is running.
     */
    private PollTask mStatusPollingTask;
    private Handler mHandler;
    /**
     * PollTask.run checks this before each call, so clearing it ends the loop even if a post is
     * already queued.
     */
    private boolean mDoPolling;
    private String mSource;
    private String mDeeplink;

    public DashboardFacilitator(PPDashboardContract.ViewContract view, Context context, String source, String deeplink) {
        this.mView = view;
        this.mContext = context;
        this.mSource = source;
        this.mDeeplink = deeplink;
    }

    @Override
    public void fetchDashboardSections() {
        // Stopping first keeps a refreshed dashboard from leaving an old upsell poll running.
        stopPolling();
        OlaClient.getInstance(mContext).getPPDashboardSections(this);
    }

    @Override
    public void fetchRecentTransactions(int limit) {
        // Passes "all" for both type strings, the given limit and 0 for both long arguments; the
        // result comes back to this object's onSuccess or onFailure.
        OlaClient.getInstance(mContext).getTransactions("all", limit, 0L, 0L, this, "all", false);
    }

    @Override
    public void pollUpsellStatus(UpsellSection.StatusPollingDetails statusPolling) {
        // Handler() binds to the calling thread's Looper, so every PollTask run executes on that
        // thread.
        mHandler = new Handler();
        mDoPolling = true;
        // The task is kept while polling runs, so a call made before stopPolling reuses its url
        // and interval; after a stop the next call makes a task from its own arguments.
        mHandler.post(getStatusPollingTask(statusPolling.url, statusPolling.interval));
    }

    @Override
    public void stopPolling() {
        // Does nothing if polling never started or has already stopped.
        if (mHandler != null) {
            if (mDoPolling) {
                mDoPolling = false;
                mHandler.removeCallbacks(mStatusPollingTask);
                mStatusPollingTask = null;
            }
        }
    }

    /**
     * Caches the task until polling stops. The arguments passed while it is cached are ignored.
     */
    private PollTask getStatusPollingTask(String uri, long interval) {
        if (mStatusPollingTask == null) {
            mStatusPollingTask = new PollTask(uri, interval);
        }
        return mStatusPollingTask;
    }

    @Override
    public void callAPI(String url) {
        // A one-shot call tagged "status_pp_once", which keeps it apart from the "status_pp" tag
        // that PollTask uses.
        callAPI(url, "status_pp_once");
    }

    private void callAPI(String uri, String tag) {
        OlaClient.getInstance(mContext).getPendingStatus(uri, this, tag);
    }


    @Override
    public void onSuccess(OlaResponse response) {
        // Dashboard sections go to the view after a success event is logged; data of any other
        // type is dropped.
        if (response.which == 696) {
            if (response.data instanceof PostpaidDashboardResponse) {
                EventTagger.tagPPDashboardSuccessfullyLoaded(mSource, mDeeplink);
                mView.prepareDashboard((PostpaidDashboardResponse) response.data);
            }
        } else if ((response.which == 130) || (response.which == 131)) {
            if (response.data instanceof RecentTxnResponse) {
                mView.showRecentTransactions((RecentTxnResponse) response.data);
            }
        } else if (response.which == 711) {
            if (response.data instanceof StatusResponse) {
                StatusResponse data = (StatusResponse) response.data;
                if ("completed".equalsIgnoreCase(data.status) || "failed".equalsIgnoreCase(data.status) || "already_upgraded".equalsIgnoreCase(data.status)) {
                    stopPolling();
                    mView.showPollingStatus(response.which, data);
                }
            }
        } else if (response.which == 713) {
            // This status goes to the view whatever its value and does not affect polling.
            if (response.data instanceof StatusResponse) {
                mView.showPollingStatus(response.which, (StatusResponse) response.data);
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (response.which == 696) {
            EventTagger.tagPPDashboardLoadErrorShown();
            // Status 637 gives the title "No Internet Connection"; any other status gives a null
            // title with the response message.
            mView.showFailureSheet(response.status == 637 ? "No Internet Connection" : null, response.message);
        } else if ((response.which == 130) || (response.which == 131)) {
            // Null tells the view that the recent transactions did not load.
            mView.showRecentTransactions(null);
        } else if (response.which == 713) {
            mView.showPollingStatus(response.which, null);
        }
    }

    /**
     * Each run makes one status call and then reposts itself after interval milliseconds.
     */
    class PollTask implements Runnable {
        long interval;
        String endPoint;

        PollTask(String endPoint, long interval) {
            this.interval = interval;
            this.endPoint = endPoint;
        }

        @Override
        public void run() {
            // Once stopPolling has run, the task returns without reposting, which ends the loop.
            if (mDoPolling) {
                callAPI(endPoint, "status_pp");
                mHandler.postDelayed(this, interval);
            }
        }
    }
}
