/*
 * Fetches app-level and per-user configuration with Bearer-authenticated POST requests sent
 * through the shared OlaClient, and stores each parsed result in the client's session info before
 * reporting it. The async methods check the callback and access token, build an OlaMoneyRequest,
 * and in their OlaHttpCallback map a null reader, null parse result or parse error to a 605 or 600
 * failure and success to 777, posted on the main thread. App config responses carry 211 as their
 * third value and user config and KYC responses carry 686. One method blocks on a RequestFuture,
 * and another answers from cached KYC data first and refreshes it after a delay.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.ConfigBody;
import com.lorvinor.olamoneyrest.models.KYCDetail;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ConfigEndpoint extends Endpoint {

    private static final String TAG = ConfigEndpoint.class.getSimpleName();
    private static final String GET_CONFIG_ENDPOINT = "/app/config";

    private static final String NEW_APP_USER = "New-App-User";

    /**
     * Set only in the constructor and non-null from then on; it supplies the session info, request
     * dispatch and main-thread posting for every call here.
     */
    private OlaClient mOlaClient;
    private static final String GET_USER_CONFIG_ENDPOINT = "/users/config";
    /**
     * Public and not final, so it can be reassigned; each user config request reads its current
     * value when the request is built.
     */
    public static String GET_USER_CONFIG_BASEURL = SERVER_URL + "/v4";

    /**
     * Rejects a null client at once, so the methods below never need to check mOlaClient.
     */
    ConfigEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.mOlaClient = olaClient;
    }

    /**
     * Posts the platform "android", the OS release, the app version name and the given gaid to
     * /v3/app/config, and stores the parsed ConfigResponse in session info.
     */
    void getConfig(String gaid, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag volleyTag) {
        // Checked only here; the HTTP callback calls wCallback.get() again later, when the
        // referent may already have been collected.
        if (wCallback.get() == null) {
            return;
        }
        // Like the user config calls, this one needs the access token itself; an encrypted id
        // alone is not enough.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 211, null));
            return;
        }
        // Serialized with parseObject and sent as the POST body.
        ConfigBody configBody = new ConfigBody("android", Build.VERSION.RELEASE, OMSessionInfo.getInstance().getAppVersionName(), gaid);
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + GET_CONFIG_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(parseObject(configBody, ConfigBody.class))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();
        // Optional; without a tag the request is sent untagged.
        if (volleyTag != null)
            request.setTag(volleyTag);
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) throws IOException {
                mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                        "", 211, null));
                // Logged after the failure is posted, with an empty message.
                OlaLog.d(TAG, "", error);
                if (errorResponseReader != null)
                    errorResponseReader.close();
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                            "", 211, null));
                } else {
                    try {
                        ConfigResponse configResponse = parseResults(responseReader, ConfigResponse.class);
                        if (configResponse != null) {
                            // Stored before the success is posted, so code reading session info
                            // from the callback sees the new config.
                            mOlaClient.getSessionInfo().setAppConfigResponse(configResponse);
                            mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777,
                                    "", 211, configResponse));
                        } else {
                            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600,
                                    "", 211, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // The parse error's message becomes the response message, unlike the empty
                        // message on the other failures.
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600,
                                e.getMessage(), 211, null));
                        responseReader.close();
                    }
                }

            }
        });

    }

    /**
     * Fetches the per-user config from the v4 path. It proceeds only with an access token, the one
     * thing its header carries.
     */
    void getUserConfig(final Context context, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag volleyTag) {
        if (wCallback.get() == null) {
            return;
        }
        // Unlike getConfig, no body is sent; the token in the header is the only input.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 686, null));
            return;
        }
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(GET_USER_CONFIG_BASEURL + GET_USER_CONFIG_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();
        if (volleyTag != null)
            request.setTag(volleyTag);
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) throws IOException {
                mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                        "", 686, null));

                if (errorResponseReader != null)
                    errorResponseReader.close();
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                            "", 686, null));
                } else {
                    try {
                        UserConfigResponse userConfigResponse = parseResults(responseReader, UserConfigResponse.class);
                        if (userConfigResponse != null) {
                            // Replaces the stored config detail only after a non-null parse.
                            mOlaClient.getSessionInfo().setConfigDetail(userConfigResponse);
                            mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777,
                                    "", 686, userConfigResponse));
                        } else {
                            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600,
                                    "", 686, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600,
                                e.getMessage(), 686, null));
                        responseReader.close();
                    } catch (Exception e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600,
                                e.getMessage(), 686, null));
                        responseReader.close();
                    }
                }

            }
        });
    }

    /**
     * Blocking variant that holds the calling thread for up to 30 seconds. It returns null when
     * there is no access token, and also on interruption, request
     * failure, timeout or an unparseable body.
     */
    UserConfigResponse getUserConfigSync(final Context context) {
        // Stays null unless a body arrives and parses.
        UserConfigResponse userConfigResponse = null;
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            return userConfigResponse;
        }
        RequestFuture<Reader> futureRequest = RequestFuture.newFuture();
        final OlaMoneyRequest.Builder requestBuilder = new OlaMoneyRequest.Builder()
                .setUrl(GET_USER_CONFIG_BASEURL + GET_USER_CONFIG_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken());

        // With the future attached, the response is delivered to the future, not to a callback.
        requestBuilder.setFuture(futureRequest);

        mOlaClient.makeSyncServerCallNoInterceptor(requestBuilder.build());

        Reader responseReader = null;
        try {
            // An ExecutionException covers a failed request; in each of the three catch branches
            // the result stays null and is only logged.
            responseReader = futureRequest.get(30, TimeUnit.SECONDS);
            try {
                // Parsed directly with Gson instead of parseResults, so the JsonSyntaxException is
                // caught here and the body can be reported.
                UserConfigResponse response = new Gson().
                        fromJson(responseReader, UserConfigResponse.class);
                Log.e("response is", String.valueOf(response));
                userConfigResponse = response;
            } catch (JsonSyntaxException e) {
                // Reads whatever Gson left unread in the reader for the event.
                sendJsonExceptionEvent(responseReader, e);
            }
        } catch (InterruptedException e) {
            OlaLog.e(TAG, "ERROR", e);
        } catch (ExecutionException e) {
            OlaLog.e(TAG, "ERROR", e);
        } catch (TimeoutException e) {
            OlaLog.e(TAG, "ERROR", e);
        }
        // A null result leaves the stored config detail unchanged.
        if (userConfigResponse != null)
            mOlaClient.getSessionInfo().setConfigDetail(userConfigResponse);

        return userConfigResponse;
    }

    /**
     * Reads the remaining response line by line, concatenated with no separators, and tags a
     * config_response_syntax_exception event with the parse message and that text.
     */
    private void sendJsonExceptionEvent(Reader responseReader, final JsonSyntaxException e) {
        // Without a reader no event is sent.
        if (null == responseReader)
            return;

        BufferedReader stringReader = new BufferedReader(responseReader);
        StringBuilder stringBuilder = new StringBuilder();
        String inputString;
        try {
            while ((inputString = stringReader.readLine()) != null) {
                stringBuilder.append(inputString);
            }

        } catch (IOException ex) {
            // the event is sent with whatever was read so far
        }

        final String response = stringBuilder.toString();

        // An anonymous HashMap subclass filled in its initializer holds the two event properties.
        mOlaClient.getSessionInfo().tagEvent("config_response_syntax_exception", new HashMap<String, String>() {{
            put("failure_message", e.getMessage());
            put("response", response);
        }});
    }

    /**
     * Reports KYC status twice: first at once from the cached KYCDetail, then from session info
     * after a delayed user config refresh. The callback reference itself may be null here, so
     * every use checks both the reference and its referent.
     */
    void getKycStatusDoubleCallback(final Context context, final WeakReference<OlaMoneyCallback> callback) {
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            if (callback != null && callback.get() != null)
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 686, null));
            return;
        }
        KYCDetail kycDetail = mOlaClient.getSessionInfo().getKycDetail();
        // With nothing cached, the first report is a new KYCDetail with kycRequired false.
        if (kycDetail == null) {
            kycDetail = new KYCDetail();
            kycDetail.kycRequired = false;
            if (callback != null && callback.get() != null)
                callback.get().onSuccess(new OlaResponse(777,
                        "", 686, kycDetail));
        } else {
            if (callback != null && callback.get() != null)
                callback.get().onSuccess(new OlaResponse(777,
                        "", 686, kycDetail));
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(GET_USER_CONFIG_BASEURL + GET_USER_CONFIG_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader(NEW_APP_USER, String.valueOf(OMSessionInfo.getInstance().isNewAppEnabled()))
                .build();
        // Dispatched with a 2000 ms delay, so the cached answer above always reaches the callback
        // before this one.
        mOlaClient.makeAsyncServerCallDelayed(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) throws IOException {
                if (callback != null && callback.get() != null)
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605,
                            "", 686, null));
                if (errorResponseReader != null)
                    errorResponseReader.close();
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    if (callback != null && callback.get() != null)
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605,
                                "", 686, null));
                } else {
                    try {
                        UserConfigResponse userConfigResponse = parseResults(responseReader, UserConfigResponse.class);
                        if (userConfigResponse != null) {
                            mOlaClient.getSessionInfo().setConfigDetail(userConfigResponse);
                            // Read back from session info after setConfigDetail rather than taken
                            // from the response, so the second report is whatever KYC detail
                            // session info now holds.
                            KYCDetail kycDetail = mOlaClient.getSessionInfo().getKycDetail();
                            if (callback != null && callback.get() != null)
                                mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777,
                                        "", 686, kycDetail));
                        } else {
                            if (callback != null && callback.get() != null)
                                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600,
                                        "", 686, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        if (callback != null && callback.get() != null)
                            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600,
                                    e.getMessage(), 686, null));
                        responseReader.close();
                    }
                }

            }
        }, 2000L);
    }
}
