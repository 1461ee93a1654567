package com.lorvinor.olamoneyrest.models.responses;

public class RemitQueryStatusResponse {

    /**
     * A Constants.BankQueryStatus name, compared ignoring case.
     */
    public String status;

    public String response;
}
