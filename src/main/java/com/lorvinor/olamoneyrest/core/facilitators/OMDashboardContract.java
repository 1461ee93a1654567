/*
 * Pairs a model side with a view side. The model side starts fetches for operators, dashboard
 * sections, account summary, recent transactions and user config, and resets its state on resume.
 * The view side shows the dashboard or a failure sheet, repeats calls after a token refresh and
 * reacts to user config.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.responses.OMDashboardResponse;

public interface OMDashboardContract {

    interface ModelContract {
        void fetchOperatorListIfNeeded();

        void fetchDashboardSections();

        void fetchAccountSummery();

        void fetchRecentTransactions(int txnCount);

        void fetchUserConfig();

        void resetOnResume();
    }

    interface ViewContract {
        void prepareDashboard(OMDashboardResponse omDashboardResponse);

        void showFailureSheet(String title, String message);

        void callApisWithUpdatedToken();

        void onUserConfigResponse();
    }

}
