package com.lorvinor.olamoneyrest.models.responses;

public class RemitBreakupResponse {

    /**
     * Amount plus fee; zero or less is a failed breakup.
     */
    public double netPayable;
}
