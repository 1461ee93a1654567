/*
 * Carries one SiUserInfoResponse, which the constructor leaves null.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;

public class SiSettingsOnOffEvent {
    public SiUserInfoResponse siUserInfoResponse;

    public SiSettingsOnOffEvent() {

    }
}
