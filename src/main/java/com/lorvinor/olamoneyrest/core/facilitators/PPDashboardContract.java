/*
 * Splits the postpaid dashboard into two sides. The view side shows dashboard data, recent
 * transactions, a failure sheet and polled status. The model side fetches sections and recents,
 * polls upsell status, stops polling and makes a single status call.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.PostpaidDashboardResponse;
import com.lorvinor.olamoneyrest.models.UpsellSection;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;

/**
 * Contract interface between view and model to manage postpaid dashboard.
 */
public interface PPDashboardContract {
    interface ViewContract {
        void prepareDashboard(PostpaidDashboardResponse dashboardData);

        /**
         * Can receive null when recent transactions fail to load.
         */
        void showRecentTransactions(RecentTxnResponse recentTxnResponse);

        void showFailureSheet(String title, String message);

        /**
         * which identifies the call that produced the status; statusResponse can be null when that
         * call failed.
         */
        void showPollingStatus(int which, StatusResponse statusResponse);
    }

    interface ModelContract {
        void fetchDashboardSections();

        void fetchRecentTransactions(int limit);

        void pollUpsellStatus(UpsellSection.StatusPollingDetails statusPollingDetails);

        void stopPolling();

        void callAPI(String uri);
    }
}
