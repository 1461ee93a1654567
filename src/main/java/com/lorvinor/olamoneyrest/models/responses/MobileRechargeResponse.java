package com.lorvinor.olamoneyrest.models.responses;

public class MobileRechargeResponse {

    /**
     * "failed" for a rejected request; later "PAID", "FAILURE", "ERROR" or a pending state.
     */
    public String status;

    public String uniqueBillId;
}
