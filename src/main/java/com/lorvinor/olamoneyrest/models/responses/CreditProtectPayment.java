package com.lorvinor.olamoneyrest.models.responses;

/**
 * Kept in the session and persisted as JSON.
 */
public class CreditProtectPayment {

    /**
     * "completed" or "pending", in any letter case, open their page.
     */
    public String status;

    public String successPageLink;

    public String pendingPageLink;
}
