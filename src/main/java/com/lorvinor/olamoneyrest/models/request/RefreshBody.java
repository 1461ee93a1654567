package com.lorvinor.olamoneyrest.models.request;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Body of the token refresh call. It is a RequestBody of its own so that Retrofit sends it as
 * is and OMAuthenticator can tell a failed refresh from any other call.
 */
public class RefreshBody extends RequestBody {

    private final String refreshToken;

    public RefreshBody(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/json; charset=UTF-8");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("refreshToken", refreshToken);
        sink.writeUtf8(body.toString());
    }
}
