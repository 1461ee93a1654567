package com.lorvinor.olamoneyrest.models;

import java.util.HashMap;

/**
 * Postpaid activation flow from the user config: the KYC page to open, with its attributes, and
 * whether it opens after the subscription (1) or in place of it (0).
 */
public class PostpaidFlowAttributes {
    public String url;
    public int subscribe;
    public HashMap<String, String> attr;
}
