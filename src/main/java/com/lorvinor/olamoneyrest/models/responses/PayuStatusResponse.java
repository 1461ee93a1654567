/*
 * Status and message of a PayU payment, with a next action and any interruptions to show.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Interruption;
import com.lorvinor.olamoneyrest.models.NetworkAction;

public class PayuStatusResponse {

    public String status;

    public String message;

    public NetworkAction nextAction;

    public Interruption[] interruptions;
}
