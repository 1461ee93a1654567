package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.ViewDetails;

import java.util.List;

public class DebitPaymentResponse {

    /**
     * "success" or "pending"; anything else counts as failed.
     */
    public String status;

    public String header;

    public List<ViewDetails> views;

    public ChargeResponse bill;
}
