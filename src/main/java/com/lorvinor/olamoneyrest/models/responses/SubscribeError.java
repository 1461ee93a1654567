package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OMAttributes;

/**
 * Error body of a credit subscribe call.
 */
public class SubscribeError {

    public String message;

    public OMAttributes mOMAttributes;
}
