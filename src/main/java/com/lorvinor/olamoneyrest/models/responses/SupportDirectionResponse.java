/*
 * Where support should take the user: an action type, an action and extra attributes.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.HashMap;

public class SupportDirectionResponse {

    /**
     * Only "internal_web" is acted on.
     */
    public String actionType;

    public String action;

    public HashMap<String, String> attr;
}
