package com.lorvinor.olamoneyrest.core.endpoints.callbacks;

import java.io.IOException;
import java.io.Reader;

/**
 * Raw result of a request, called on Volley's worker thread. The error reader is null when the
 * failure carries no body.
 */
public interface OlaHttpCallback {
    void onResponse(Reader responseReader) throws IOException;

    void onFailure(Reader errorResponseReader, Throwable throwable) throws IOException;
}
