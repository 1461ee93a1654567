package com.lorvinor.olamoneyrest.models.responses;

public class OMTransactionDetails {

    /**
     * "completed" or "failed", in any letter case.
     */
    public String status;

    public String merchantId;

    public String uniqueBillId;

    public String operatorId;
}
