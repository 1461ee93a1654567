/*
 * Callback that can show a loader and can report either success with a StatusResponse or failure
 * with an OlaResponse.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;

public interface ApiCallback {
    void showApiLoader();
    void onApiSuccess(StatusResponse statusResponse);
    void onApiFailure(OlaResponse olaResponse);
}
