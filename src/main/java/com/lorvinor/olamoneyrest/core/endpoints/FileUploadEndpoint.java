/*
 * Sends authenticated KYC uploads and JSON POSTs through the client's asynchronous call, and posts
 * each reply to the callback as a success (777) or a failure OlaResponse. upload builds a
 * multipart request in one of two ways: to a full URL with caller-supplied headers, or to a path
 * under KYC_SERVER_URL with the session bearer token. It parses the reply as UploadPLImageResponse
 * or UploadImageResponse, depending on the flow flag captured for that request. postData
 * serializes a string map to a JSON body and parses the reply as StatusResponse, or a 400 body as
 * ErrorResponse. Both methods return at once when the callback has been cleared and post 630 when
 * login credentials are absent.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.kyc.CaptureRequest;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.P_Loan.UploadPLImageResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.models.responses.UploadImageResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class FileUploadEndpoint extends Endpoint {
    private final static String TAG = FileUploadEndpoint.class.getSimpleName();
    private OlaClient mOlaClient;
    /**
     * Sent with the value "true" on both kinds of multipart upload.
     */
    private static final String ENCODED_FLAG = "encoded-flag";
    /**
     * Copied when each request is sent, so a response is parsed for the flow of its own request.
     */
    boolean isOtherFlowPresent = false;

    /**
     * Rejecting a null client here lets every method use mOlaClient without further checks.
     */
    FileUploadEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while " +
                    "constructing this endpoint was null or invalid. Please correct and try again.");
        }
        mOlaClient = client;
    }

    /**
     * Uploads params as multipart text parts and reports with request code 710 in every
     * OlaResponse. callback itself must be non-null, and a cleared reference ends the call with no
     * post. When attr carries headers, url is used as a full URL and the Authorization value comes
     * from the lowercase "authorization" key. Otherwise url is a path appended to KYC_SERVER_URL.
     */
    void upload(String url, String encrytpedPid, Map<String, VolleyMultipartRequest.TextPart> params, CaptureRequest.OtherFlowAttr attr,
                final WeakReference<OlaMoneyCallback> callback, VolleyTag volleyTag) {
        if (callback.get() == null)
            return;
        // Fails with 630 only when both the access token and the encrypted id are missing. Either
        // one on its own lets the upload go ahead.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && (mOlaClient.getEncryptedId() == null || mOlaClient.getEncryptedId().isEmpty())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    710, null));
            return;
        }
        // Stays empty when there is no encrypted id, so X-Auth-Key is sent empty. Java always
        // supports UTF-8, so the empty catch below is never reached.
        String EcId = "";
        try {
            if (mOlaClient.getEncryptedId() != null)
                EcId = URLEncoder.encode(mOlaClient.getEncryptedId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        OlaMoneyRequest request;
        if (attr != null && attr.headers != null) {
            request = new VolleyMultipartRequest.MultipartBuilder().addTextParams(params).setUrl(url)
                    .setMethod(Request.Method.POST)
                    .addHeader(AUTHORIZATION_HEADER, attr.headers.get("authorization"))
                    .addHeader(USER_ID_HEADER, EcId)
                    .addHeader(ENCODED_FLAG, String.valueOf(true))
                    .addHeader("p", encrytpedPid)
                    .build();
            if (volleyTag != null) {
                request.setTag(volleyTag);

                // Makes this request's reply be parsed as UploadPLImageResponse.
                isOtherFlowPresent = true;

                // Assigns the caller's header map as the request's header map.
                request.mHeaderParams = attr.headers;

                try {
                    // Removes Content-Type from the map getHeaders returns. An AuthFailureError
                    // there is only printed, and the upload still goes ahead.
                    if (request.getHeaders().containsKey("Content-Type")) {
                        request.getHeaders().remove("Content-Type");
                    }
                } catch (AuthFailureError authFailureError) {
                    authFailureError.printStackTrace();
                }
            }
        } else {
            request = new VolleyMultipartRequest.MultipartBuilder().addTextParams(params).setUrl(KYC_SERVER_URL + url)
                    .setMethod(Request.Method.POST)
                    .addHeader(AUTHORIZATION_HEADER, BEARER + mOlaClient.getSessionInfo().getAccessToken())
                    .addHeader(USER_ID_HEADER, EcId)
                    .addHeader(ENCODED_FLAG, String.valueOf(true))
                    .addHeader("p", encrytpedPid)
                    .build();

            // The KYC-path flow parses replies as UploadImageResponse.
            isOtherFlowPresent = false;
            if (volleyTag != null) {
                request.setTag(volleyTag);
            }
        }
        final boolean otherFlowForRequest = isOtherFlowPresent;
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onResponse(Reader response) throws IOException {
                if (response == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 710,
                            null));
                } else {
                    if (otherFlowForRequest) {
                        try {
                            UploadPLImageResponse r = parseResults(response, UploadPLImageResponse.class);
                            // Success needs apiStatus equal to "Success" and then status equal to
                            // "success", both ignoring case. A null result, a missing apiStatus or
                            // any other value posts 600 with whatever was parsed. A null status
                            // throws inside the try and is reported by the catch as 600.
                            if (r == null || r.getApiStatus() == null || !r.getApiStatus().equalsIgnoreCase("Success")) {
                                Log.e("photo upload error", String.valueOf(r));
                                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, "", 710,
                                        r));
                            } else {
                                Log.e("photo upload", r.toString());
                                if (r.getStatus().equalsIgnoreCase("success"))
                                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 710,
                                            r));
                                else
                                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, "error", 710,
                                            r));
                            }
                        } catch (Exception e) {
                            // Any exception here, parse failures included, ends as 600 with the
                            // exception message and no payload.
                            Log.e("photo upload error", e.toString());
                            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, e.getMessage(), 710,
                                    null));
                        }
                    } else {
                        try {
                            UploadImageResponse r = parseResults(response, UploadImageResponse.class);
                            // Only a null result or a status of "failed" or "error" (in any case)
                            // counts as a failure. Any other status, for example "pending" or
                            // null, posts 777 with the response.
                            if (r == null || "failed".equalsIgnoreCase(r.status) || "error".equalsIgnoreCase(r.status)) {
                                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, "", 710,
                                        r));
                            } else {
                                mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 710,
                                        r));
                            }
                        } catch (OlaJsonParseException | IOException e) {
                            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, e.getMessage(), 710,
                                    null));
                            response.close();
                            OlaLog.d(TAG, "", e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Reader response, Throwable exception) throws IOException {
                UploadImageResponse r = null;
                // Both no-connection and timeout errors become 637 with no payload. Unlike
                // parseFailure, no connectivity check is made.
                if ((exception instanceof NoConnectionError) || (exception instanceof TimeoutError)) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(637, "",
                            710, null));
                } else {
                    // Any error body is parsed as UploadImageResponse and sent as the 605 payload.
                    // A JSON error leaves the payload null, while an IOException leaves through
                    // the method's throws clause.
                    if (response != null) {
                        try {
                            r = parseResults(response, UploadImageResponse.class);
                        } catch (OlaJsonParseException e) {
                        }
                    }
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "",
                            710, r));
                    OlaLog.d(TAG, "", exception);
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
    }

    /**
     * Posts postParams as a JSON body with the session bearer token and reports with the caller's
     * requestCode. Unlike upload, only the access token is checked, so an encrypted id alone does
     * not count as logged in. A non-null headerParams becomes the builder's header map, and its
     * Journey-Id key also changes the URL as shown below.
     */
    public void postData(String resourceUri, HashMap headerParams, Map<String, String> postParams, final WeakReference<OlaMoneyCallback> callback, String VOLLEY_TAG, int requestCode) {
        if (callback.get() == null)
            return;
        Log.e("photo upload w","");
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", requestCode, null));
            return;
        }
        String url = KYC_SERVER_URL + resourceUri;
        // A Journey-Id header switches to the bare host. For example, resourceUri "a/b" gives
        // BASE_URL + "/a/b".
        if(headerParams != null && headerParams.containsKey("Journey-Id"))
             url=BASE_URL+"/"+resourceUri;
        OlaMoneyRequest.Builder olaRequestBuilder = new OlaMoneyRequest.Builder().setUrl(url)
                .setMethod(Request.Method.POST)
                .addHeader(AUTHORIZATION_HEADER, BEARER + mOlaClient.getSessionInfo().getAccessToken());

        Gson gson = new Gson();
        // Gson writes the map as a flat JSON object, for example {"a":"1"}. A null map is written
        // as the text null.
        String json = gson.toJson(postParams);
        olaRequestBuilder.mPostBody = json;

        if (headerParams != null)
            olaRequestBuilder.mHeaderParams = headerParams;
        OlaMoneyRequest olaApiRequest = olaRequestBuilder.build();

        if (VOLLEY_TAG != null)
            olaApiRequest.setTag(VOLLEY_TAG);

        mOlaClient.makeAsyncServerCall(olaApiRequest, new OlaHttpCallback() {
            @Override
            public void onResponse(Reader response) throws IOException {
                if (response == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "",
                            requestCode, null));
                } else {
                    try {
                            // Any parsed result, even null from an empty body, is posted as 777.
                            // Only a JSON or read error becomes 600.
                            StatusResponse r = parseResults(response, StatusResponse.class);
                            mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "",
                                    requestCode, r));
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, e.getMessage(), requestCode, null));
                        response.close();
                        OlaLog.d(TAG, "", e);
                    }
                }
            }

            @Override
            public void onFailure(Reader response, Throwable exception) throws IOException {
                if (exception != null && exception instanceof VolleyError) {
                    // Only a 400 status has its body parsed as ErrorResponse. Other statuses, and
                    // a 400 whose body is empty or malformed, fall through to a 605 with no
                    // payload.
                    if (((VolleyError) exception).networkResponse != null && ((VolleyError) exception).networkResponse.statusCode == 400) {
                        ErrorResponse error = null;
                        try {
                            error = parseResults(response, ErrorResponse.class);
                            if (error != null) {
                                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "",
                                        requestCode, error));
                                // Returning here skips the close below, because parseResults has
                                // already closed the reader on this path.
                                return;
                            }
                        } catch (OlaJsonParseException | IOException e) {
                        }
                    }
                }
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "",
                        requestCode, null));
                if (response != null) {
                    response.close();
                }
            }

        });
    }

}
