/*
 * Sends one blocking request and hands back the raw response body as bytes. The request carries
 * the session's access token as a bearer header, an optional body encoded as Base64 without
 * padding or line wraps, and any extra headers the caller supplies. The calling thread then waits
 * on a Volley future for the response reader, for at most 30 seconds, and copies the reader's full
 * contents into a byte array.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.util.Base64;

import com.android.volley.toolbox.RequestFuture;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class FingerprintingEndpoint extends Endpoint {

    private static final String TAG = "FP";
    private OlaClient mOlaClient;

    /**
     * Rejects a null client up front, because every request built here reads the session's access
     * token from it.
     */
    FingerprintingEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you " +
                    "passed while constructing this endpoint was null or invalid. Please correct" +
                    " and try again.");
        }
        mOlaClient = olaClient;
    }

    /**
     * Returns null, not an exception, when the wait is interrupted, the call fails, 30 seconds
     * pass, or reading fails, so callers must check for null.
     */
    byte[] makeSyncRequest(String url, int method, byte[] body, Map<String, String> addHeaders) {
        RequestFuture<Reader> future = RequestFuture.newFuture();
        OlaMoneyRequest.Builder builder = new OlaMoneyRequest.Builder();
        builder.setUrl(url).setMethod(method)
                .addHeader("Authorization",
                        "Bearer " + mOlaClient.getSessionInfo().getAccessToken());

        if (body != null) {
            // NO_PADDING drops the trailing '=' and NO_WRAP keeps the encoding on one line, so a
            // 5-byte body becomes 7 characters rather than 8.
            builder.addPostBody(Base64.encodeToString(body, Base64.NO_PADDING | Base64.NO_WRAP));
        }
        if(addHeaders!=null){
            Set<Map.Entry<String,String>> headerSet = addHeaders.entrySet();
            for(Map.Entry<String,String> entry : headerSet){
                builder.addHeader(entry.getKey(),entry.getValue());
            }
        }
        // get() below waits on this future, so it is attached before the request is built and
        // sent.
        builder.setFuture(future);

        mOlaClient.makeSyncServerCallNoInterceptor(builder.build());

        try {
            // A timeout goes to the TimeoutException branch, which logs it and falls through to
            // the null return.
            Reader reader = future.get(30, TimeUnit.SECONDS);
            char[] buffer = new char[8192];
            StringBuilder stringBuilder = new StringBuilder();
            int read;
            // Reads in 8192-char chunks until end of stream and appends only the number of chars
            // actually read.
            while ((read = reader.read(buffer, 0, buffer.length)) != -1) {
                stringBuilder.append(buffer, 0, read);
            }
            // getBytes() without a charset uses the platform default, so non-ASCII text is encoded
            // according to that setting.
            byte[] byteArray = stringBuilder.toString().getBytes();

            reader.close();
            return byteArray;
        } catch (InterruptedException e) {
            OlaLog.e(TAG, "ERROR", e);
        } catch (ExecutionException e) {
            OlaLog.e(TAG, "ERROR", e);
        } catch (TimeoutException e) {
            OlaLog.e(TAG, "ERROR", e);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


}
