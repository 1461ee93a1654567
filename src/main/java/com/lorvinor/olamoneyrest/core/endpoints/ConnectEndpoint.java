/*
 * Sends pre-built batches of bytes to a given URL, either blocking on a RequestFuture or
 * asynchronously with results handed to a NetworkCallbackObject; both paths bypass the client's
 * interceptor. Each path first refuses when the user is logged out and the URL is the connect URL.
 * Both build the request in one helper that maps the method name, sets gzip and the OS and client
 * headers, and picks authentication by URL. The public connect URL gets an event auth key from
 * resources, and any other URL gets the session's Bearer token; the request is tagged with the
 * batch token.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.os.Build;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.lorvinor.networkinterface.NetworkCallbackObject;
import com.lorvinor.networkinterface.ReturnObject;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.stream.Collectors;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConnectEndpoint extends Endpoint {
    private static final String TAG = ConnectEndpoint.class.getName();
    private static final String CLIENT_CONNECT_HEADER = "client";
    private static final String OS_CONNECT_HEADER = "X-OS";
    private static final String EVENT_AUTH_KEY_HEADER = "X-EVENT-AUTH-KEY";
    /**
     * Supplies login state, the connect URLs, resources and the session token.
     */
    private OlaClient mOlaClient;

    public ConnectEndpoint(OlaClient olaClient) {
        this.mOlaClient = olaClient;
    }

    /**
     * Returns the token with true only when the request completes within 30 seconds; the response
     * body is not read.
     */
    public ReturnObject sendBatchRequestSync(String url, String method, byte[] body, boolean shouldUseGzip, String token) {
        // A logged-out user's batch for the connect URL fails at once without a network call;
        // other URLs are sent regardless of login.
        if (!mOlaClient.isLoggedIn() && url.equals(mOlaClient.getConnectUrl())) {
            return new ReturnObject(token, false);
        }

        boolean status = false;
        RequestFuture<Reader> futureRequest = RequestFuture.newFuture();
        OlaMoneyRequest request = getBatchRequest(url, method, body, shouldUseGzip, token, futureRequest);
        mOlaClient.makeSyncServerCallNoInterceptor(request);
        try {
            // The returned reader is ignored; only completion matters.
            futureRequest.get(30, TimeUnit.SECONDS);
            status = true;
        } catch (InterruptedException e) {
            OlaLog.e(TAG, "ERROR", e);
            // Restores the interrupt flag that the wait cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            OlaLog.e(TAG, "ERROR", e);
        } catch (TimeoutException e) {
            OlaLog.e(TAG, "ERROR", e);
        }

        return new ReturnObject(token, status);
    }

    public void sendBatchRequestAsync(String url, String method, byte[] body, boolean shouldUseGzip, final String token, final WeakReference<NetworkCallbackObject> callback) {
        // Same logged-out rule as above: the callback gets a failure and no network call is made.
        if (!mOlaClient.isLoggedIn() && url.equals(mOlaClient.getConnectUrl())) {
            NetworkCallbackObject loggedOutCallback = callback != null ? callback.get() : null;
            if (loggedOutCallback != null) {
                loggedOutCallback.onFailure(new IllegalStateException("User is not logged in"), token, url);
            }
            return;
        }
        OlaMoneyRequest request = getBatchRequest(url, method, body, shouldUseGzip, token, null);
        mOlaClient.makeAsyncServerCallNoInterceptor(request, new OlaHttpCallback() {
            @Override
            public void onResponse(Reader responseReader) {
                NetworkCallbackObject callbackObject = null;
                // The token and url are handed back so the caller can match the result to its
                // batch; the body goes as text. The result is dropped when the callback is null or
                // collected.
                if (callback != null)
                    callbackObject = callback.get();
                if (callbackObject != null) {
                    // The whole body is read and joined with "\n"; lines() drops the final line
                    // terminator.
                    callbackObject.onSuccess(new BufferedReader(responseReader).lines().collect(Collectors.joining("\n")), token, url);
                }
            }

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) {
                NetworkCallbackObject callbackObject = null;
                if (callback != null)
                    callbackObject = callback.get();
                if (callbackObject != null) {
                    callbackObject.onFailure(error, token, url);
                }
            }
        });

    }

    /**
     * Method names are matched case-insensitively; any name other than GET, PUT or POST, such as
     * "delete", falls back to GET.
     */
    private OlaMoneyRequest getBatchRequest(String url, String method, byte[] body, boolean shouldUseGzip, String token, RequestFuture<Reader> futureRequest) {
        int methodCode;
        // Locale.ENGLISH keeps upper-casing independent of the device locale, so "post" always
        // becomes "POST".
        switch (method.toUpperCase(Locale.ENGLISH)) {
            case "GET":
                methodCode = Request.Method.GET;
                break;
            case "PUT":
                methodCode = Request.Method.PUT;
                break;
            case "POST":
                methodCode = Request.Method.POST;
                break;
            default:
                methodCode = Request.Method.GET;
                break;
        }

        OlaMoneyRequest.Builder builder = new OlaMoneyRequest.Builder()
                .setUrl(url)
                .setMethod(methodCode)
                .addPostBody(new String(body))
                .addCompression(shouldUseGzip)
                .addHeader(OS_CONNECT_HEADER, "android_" + Build.VERSION.RELEASE)
                .addHeader(CLIENT_CONNECT_HEADER, "android");
        // Exact string comparison; any other URL, including a variant of the public one, gets the
        // Bearer header.
        if (url.equals(mOlaClient.getConnectPublicUrl())) {
            builder.addHeader(EVENT_AUTH_KEY_HEADER, mOlaClient.getContext().getResources().getString(R.string.connect_auth_header_key));
        } else {
            builder.addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken());
        }
        // The future is null on the async path, where the result goes to the OlaHttpCallback
        // instead.
        OlaMoneyRequest request = builder.setFuture(futureRequest).build();
        // Tagged with the batch token, the same token handed back in ReturnObject and in the
        // callbacks.
        request.setTag(token);

        return request;
    }
}
