package com.lorvinor.olamoneyrest.models.responses;

/**
 * Result JSON handed back by the web payment page.
 */
public class WebClientResponse {

    /**
     * "success" or "failed", in any letter case.
     */
    public String status;
}
