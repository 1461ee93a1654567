/*
 * Splits a wallet dashboard into a model side that issues fetches and a view side that receives
 * parsed dashboard sections, recent transactions, or a failure title and message.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.WalletDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;

public interface WalletDashboardContract {
    interface ViewContract {
        void showFailureSheet(String title, String message);

        void prepareDashboard(WalletDashboardResponse walletDashboardResponse);

        void showRecentTransactions(RecentTxnResponse recentTxnResponse);
    }

    interface ModelContract {
        void fetchDashboardSections();

        void fetchRecentTransactions(int numberOfRecords);

        void callAPI(String url);
    }
}
