/*
 * Recent transactions list plus an image base path sent alongside it.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.List;

public class RecentsTransactionsResponse {

    public String imageBasePath;

    public List<RecentsTransaction> recentTransactions;
}
