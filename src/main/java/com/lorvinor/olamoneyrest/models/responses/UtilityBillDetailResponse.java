package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.UtilityDisplayFields;

public class UtilityBillDetailResponse {

    public String uniqueBillId;

    /**
     * False when the bill can't be paid; errorMessage then says why.
     */
    public boolean valid;

    public String errorMessage;

    public boolean partialPayment;

    public boolean isBBPSTransaction;

    public UtilityDisplayFields displayFields;

    public UtilityDisplayFields displayFieldsBbps;
}
