/*
 * Status of the subscribe call and the SiUserInfoResponse attributes it returns.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;

public class SiSubscribeResponse {

    public String status;

    public SiUserInfoResponse siUserAttributes;
}
