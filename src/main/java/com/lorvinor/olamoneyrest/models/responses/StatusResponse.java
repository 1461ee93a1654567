package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.NetworkButton;

/**
 * Result of an action or a poll, shown as a bottom sheet.
 */
public class StatusResponse {

    /**
     * Polling stops on "completed", "failed" or "already_upgraded".
     */
    public String status;

    public String header;

    public String[] messages;

    public NetworkButton[] button;

    public String imgUrl;
}
