/*
 * Single-method callback that is handed a CreditTransferResponse to show.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.responses.CreditTransferResponse;

public interface CreditProtectContract {
    void showCreditResponse(CreditTransferResponse creditTransferResponse);
}
