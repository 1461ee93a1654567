/*
 * Callbacks to poll a transaction's status, cancel polling and report whether a dialog is shown.
 */
package com.lorvinor.olamoneyrest.core.widgets;

public interface PollingEvents {
    void pollForStatusUpdate(String transactionId);

    boolean isDialogShown();

    void cancelPolling();
}
