/*
 * Answer of a subscribe call: the user's attributes after it.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OMAttributes;

public class SubscribeResponse {

    public OMAttributes userAttributes;
}
