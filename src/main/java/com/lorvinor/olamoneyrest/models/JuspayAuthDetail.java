package com.lorvinor.olamoneyrest.models;

import java.util.Date;
import java.util.HashMap;

/**
 * The payment SDK's init payload with the expiry of its client auth token.
 */
public class JuspayAuthDetail {
    public HashMap<String, String> juspayInitResponse;
    public Date expiry;

    public JuspayAuthDetail(HashMap<String, String> juspayInitResponse, Date expiry) {
        this.juspayInitResponse = juspayInitResponse;
        this.expiry = expiry;
    }
}
