package com.lorvinor.olamoneyrest.models;

import org.json.JSONObject;

/**
 * An event from the payment SDK (hide_loader, init_data_loaded, do_init_retry, need_init_data,
 * success, failed) with its payload.
 */
public class JuspaySdkResponse {
    public String event;
    public JSONObject data;

    public JuspaySdkResponse(String event, JSONObject data) {
        this.event = event;
        this.data = data;
    }
}
