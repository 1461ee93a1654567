package com.lorvinor.olamoneyrest.core.endpoints.callbacks;

import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

/**
 * Result of an OlaClient call, delivered on the main thread. OlaResponse.which names the call.
 */
public interface OlaMoneyCallback {
    void onSuccess(OlaResponse response);

    void onFailure(OlaResponse response);
}
