/*
 * Fetches the card tiles available to the user from CARDS_SERVER_URL and delivers a parsed
 * SettingsSection to a weakly held OlaMoneyCallback through the shared OlaClient. getCardOptions
 * checks in order that the callback is alive, that a token exists and that an app version exists.
 * It then builds the request with bearer and device headers, tags it with endToEndId when one is
 * given, and sends it asynchronously. Every response it posts carries 719.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.SettingsSection;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * ECS Endpoint class provides Ecs related services.
 *
 * @see Endpoint
 */
class ECSEndpoint extends Endpoint {
    /**
     * X-IMEI number header param.
     */
    private static final String X_IMEI = "X-imei";
    /**
     * Android ID header param.
     */
    private static final String ANDROID_ID = "X-Android-Id";
    /**
     * ECS Endpoint to get the card options.
     */
    private static final String CARD_SETTINGS_ENDPOINT = "/cards/tiles";

    /**
     * Advertisement ID header param.
     */
    private static final String ADVERTISEMENT_ID = "advertisement_id";

    /**
     * App version No. header param.
     */
    private static final String APP_VERSION_PARAM = "appVersion";

    /**
     * Assigned only in the constructor, which rejects null. It supplies session data, sends the
     * request and posts results to the main thread.
     */
    private OlaClient mOlaClient;

    /**
     * Tag value of this endpoint class
     */
    private static final String TAG = "ECSEndpoint";

    /**
     * OS param.
     */
    private static final String OS_PARAM = "os";

    /**
     * Context param.
     */
    private static final String CONTEXT_PARAM ="context";

    /**
     * Android OS
     */
    private static final String ANDROID_OS = "android";

    ECSEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        mOlaClient = client;
    }


    /**
     * To get Card Options available for User from ECS.
     *  @param cb           Callback
     * @param endToEndId unique id to track the request
     */
    void getCardOptions(final WeakReference<OlaMoneyCallback> cb, String endToEndId ) {

        // cb must be non-null, since only its referent is tested. A collected receiver means no
        // request is sent.
        if (cb.get() == null) {
            return;
        }
        // A null or empty token fails with 630, and a null or empty app version fails with 625,
        // both before any network work is done.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(cb.get(),
                    new OlaResponse(630,
                            "The user is either not logged in or the access token is corrupted. Log the user in again.",
                            719, null));
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAppVersionName())) {
            mOlaClient.postFailureOnMainThread(cb.get(),
                    new OlaResponse(625,
                            "", 719, null));
            return;
        }
        // The Android ID here is read from the session info, and the ad ID, IMEI and app version
        // go in as headers next to "Bearer <token>".
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(CARDS_SERVER_URL + "/v1" + CARD_SETTINGS_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader(APP_VERSION_PARAM, mOlaClient.getSessionInfo().getAppVersionName())
                .addHeader(ANDROID_ID, mOlaClient.getSessionInfo().getAndroidId())
                .addHeader(ADVERTISEMENT_ID, mOlaClient.getSessionInfo().getAdvertisingId())
                .addHeader(X_IMEI, mOlaClient.getSessionInfo().getmImeiNumber())
                .build();
        // The tag is set only when endToEndId is non-null. A null id leaves the request untagged
        // instead of tagging it with null.
        if (endToEndId != null) {
            request.setTag(endToEndId);
        }
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader responseReader, Throwable throwable) throws IOException {
                // parseFailure reads the error body first, then the throwable is logged and the
                // reader is closed.
                parseFailure(responseReader,
                        throwable,
                        mOlaClient,
                        719,
                        cb,
                        request);
                OlaLog.d(TAG, "", throwable);
                if (responseReader != null) {
                    responseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A missing body is reported as 605. Otherwise the body is deserialised into
                // SettingsSection and posted as 777.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(cb.get(),
                            new OlaResponse(605,
                                    "", 719, null));
                } else {
                    SettingsSection settingsSection;
                    try {
                        settingsSection = parseResults(responseReader,
                                SettingsSection.class);
                        if (settingsSection != null) {
                            mOlaClient.postSuccessOnMainThread(cb.get(),
                                    new OlaResponse(777,
                                            "", 719, settingsSection));
                        } else {
                            // A null parse result gives 600 with an empty message.
                            mOlaClient.postFailureOnMainThread(cb.get(),
                                    new OlaResponse(600,
                                            "", 719, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Parse and I/O exceptions also map to 600 but carry the exception
                        // message, and the reader is closed on this path.
                        mOlaClient.postFailureOnMainThread(cb.get(),
                                new OlaResponse(600,
                                        e.getMessage(), 719, null));
                        responseReader.close();
                    }

                }
            }
        });
    }



}
