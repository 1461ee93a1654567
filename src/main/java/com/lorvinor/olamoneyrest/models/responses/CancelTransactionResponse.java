/*
 * Carries only the status string a transaction cancellation returns.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class CancelTransactionResponse {

    public String status;
}
