/*
 * Runs the login flow against the main server in three calls. The first step sends the mobile
 * number, password and device identifiers. The second submits the second-factor code, and the
 * third asks for that code to be sent again. Each method builds a JSON body, sends it
 * asynchronously through the shared client and reports to a weakly held callback on the main
 * thread, tagging answers 725, 726 and 727. When the first step returns a pending status, the
 * caller follows with completeLogin or resendSFA, passing a request id as a header. Otherwise a
 * returned session is written into the OMSessionInfo singleton before success is posted.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.os.Build;
import android.util.Log;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.LoginResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEndpoint extends Endpoint {

    /**
     * Paths are appended to SERVER_URL after a version segment: login uses /v5, and completing the
     * login and resending the code use /v4.
     */
    public static final String LOGIN_ENDPOINT = "/users/login";
    private static final String RESEND_SFA_ENDPOINT = "/users/resendSFA";
    private static final String COMPLETE_LOGIN_ENDPOINT = "/users/completeLogin";
    public static final String MOBILE_BODY_PARAM = "mobile";
    private static final String SECOND_FACTOR_AUTH = "secondFactorAuth";
    public static final String PASSWORD_BODY_PARAM = "password";
    private static final String DEVICE_ID_PARAM = "deviceId";
    private static final String APP_VERSION_PARAM = "appVersion";
    private static final String DEVICE_TYPE_PARAM = "deviceType";
    private static final String ADVERTISEMENT_ID = "advertisement_id";
    /**
     * Despite their header-like values, these two keys are written into the JSON body, not sent as
     * headers.
     */
    private static final String ANDROID_ID = "X-Android-Id";
    private static final String X_IMEI = "X-imei";
    private static final String PHONE_BODY_PARAM = "phone";

    /**
     * Non-null after construction; it supplies the device id, the asynchronous call and
     * main-thread delivery.
     */
    private OlaClient mOlaClient;

    /**
     * @param olaClient Supply an instance of OlaClient which this class can use to make the server call
     * @throws IllegalArgumentException if one of the arguments are NULL or invalid
     */
    LoginEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint " +
                    "was null or invalid. Please correct and try again.");
        } else {
            this.mOlaClient = olaClient;
        }
    }


    void requestLogin(final String mobileNumber, final String password, String appVersion, final WeakReference<OlaMoneyCallback> callback) {
        if (callback == null) {
            return;
        }
        // Read once here and captured by the response handler, so the reply's session is written
        // into this same instance.
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        JSONObject data = new JSONObject();
        try {
            data.put(MOBILE_BODY_PARAM, mobileNumber);
            data.put(PASSWORD_BODY_PARAM, password);
            data.put(DEVICE_ID_PARAM, mOlaClient.getDeviceId());
            data.put(ANDROID_ID, sessionInfo.getAndroidId());
            data.put(ADVERTISEMENT_ID, sessionInfo.getAdvertisingId());
            data.put(X_IMEI, sessionInfo.getmImeiNumber());
            data.put("installId", sessionInfo.getInstallId());
            data.put(APP_VERSION_PARAM, appVersion);
            // The device type is "Android:" followed by the platform SDK level, for example
            // "Android:33".
            data.put(DEVICE_TYPE_PARAM, "Android:" + Build.VERSION.SDK_INT);
            Log.e("device id", mOlaClient.getDeviceId());

        } catch (JSONException e) {
        }
        // Only this request is built with an encrypted header using SHA-512; none of the three
        // calls sends a bearer token.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v5" + LOGIN_ENDPOINT)
                .setMethod(1)
                .addEncryptedHeader(true)
                .setEncryptionStandard("SHA-512")
                .addPostBody(data.toString())
                .build();
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) {
                parseFailure(errorResponseReader, throwable, mOlaClient, 725, callback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Parsing problems are left to parseResults; only a non-null response is examined
                // below.
                LoginResponse response = parseResults(responseReader, LoginResponse.class, mOlaClient, 725, callback);
                if (response != null) {
                    /**
                     * A pending status means the second factor still has to be completed,
                     * so the response goes straight back to the caller.
                     */
                    if ("pending".equalsIgnoreCase(response.status)) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(
                                777, "",
                                725,
                                response
                        ));
                    }/**
                     * The session information is saved only when a session is returned
                     */
                    else if (response.session != null
                            && sessionInfo.setAccessToken(response.session.accessToken)) {

                        // Stores the current local time in milliseconds next to the relative
                        // expiryFromNow and the server's absolute expiryTime.
                        sessionInfo.setAccessTokenExpiryDate(Calendar.getInstance().getTimeInMillis());
                        sessionInfo.setAccessTokenExpiryFromNow(response.session.expiryFromNow);
                        sessionInfo.setAccessTokenExpiryFromServer(response.session.expiryTime);
                        sessionInfo.setRefreshToken(response.session.refreshToken);
                        sessionInfo.setEncryptedUserId(response.session.encryptedUserId);
                        sessionInfo.setSecondaryEncUserId(response.session.secondaryEncUserId);

                        // All session fields are written before this call and the success
                        // callback, so the caller's success handler can rely on the stored
                        // session.
                        mOlaClient.postClevertapUserProfile();
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(
                                777, "",
                                725,
                                response
                        ));
                        // Called only on the path where a session was stored, after success has
                        // been posted.
                        mOlaClient.postGcmRegIdForLogin();
                    } else {
                        // Reached when no session came back or setAccessToken returned false;
                        // because of the &&, setAccessToken is called only when a session exists.
                        // Failure 600 is posted with no payload.
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(
                                600, "",
                                725,
                                null)
                        );

                    }
                }
            }
        });

    }


    void completeLogin(final String mobileNumber, String requestId, String otp, String appVersion, final WeakReference<OlaMoneyCallback> callback) {

        if (callback == null) {
            return;
        }

        // Sends the code under secondFactorAuth with most of the device identifiers login sends,
        // but without password, installId or device type.
        JSONObject data = new JSONObject();
        try {
            data.put(MOBILE_BODY_PARAM, mobileNumber);
            data.put(SECOND_FACTOR_AUTH, otp);
            data.put(DEVICE_ID_PARAM, mOlaClient.getDeviceId());
            data.put(ANDROID_ID, OMSessionInfo.getInstance().getAndroidId());
            data.put(ADVERTISEMENT_ID, OMSessionInfo.getInstance().getAdvertisingId());
            data.put(X_IMEI, OMSessionInfo.getInstance().getmImeiNumber());
            data.put(APP_VERSION_PARAM, appVersion);
        } catch (JSONException e) {
        }

        // The request id travels as a header rather than in the body, and unlike the first step no
        // encrypted header is added.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v4" + COMPLETE_LOGIN_ENDPOINT)
                .setMethod(1)
                .addHeader("requestId", requestId)
                .addPostBody(data.toString())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) {
                parseFailure(errorResponseReader, throwable, mOlaClient, 726, callback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                LoginResponse response = parseResults(responseReader, LoginResponse.class, mOlaClient, 726, callback);
                if (response != null) {
                    // It is the same singleton requestLogin writes into, and the fields stored
                    // below and their order match that method.
                    OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
                    // This step has no pending branch: a response without a session, or one whose
                    // token setAccessToken refuses, is reported as failure 600 with tag 726.
                    if (response.session != null && sessionInfo.setAccessToken(response.session.accessToken)) {
                        sessionInfo.setAccessTokenExpiryDate(Calendar.getInstance().getTimeInMillis());
                        sessionInfo.setAccessTokenExpiryFromNow(response.session.expiryFromNow);
                        sessionInfo.setAccessTokenExpiryFromServer(response.session.expiryTime);
                        sessionInfo.setRefreshToken(response.session.refreshToken);
                        sessionInfo.setEncryptedUserId(response.session.encryptedUserId);
                        sessionInfo.setSecondaryEncUserId(response.session.secondaryEncUserId);

                        mOlaClient.postClevertapUserProfile();
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(
                                777, "",
                                726,
                                response));
                        mOlaClient.postGcmRegIdForLogin();
                    } else {
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(
                                600, "",
                                726,
                                null)
                        );

                    }
                }
            }
        });

    }


    void resendSFA(String mobileNumber, String requestId, final WeakReference<OlaMoneyCallback> callback) {
        if (callback == null) {
            return;
        }

        // Only the mobile number goes in the body, and the request id again travels as a header.
        JSONObject data = new JSONObject();
        try {
            data.put(MOBILE_BODY_PARAM, mobileNumber);
        } catch (JSONException e) {
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v4" + RESEND_SFA_ENDPOINT)
                .setMethod(1)
                .addHeader("requestId", requestId)
                .addPostBody(data.toString())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) {
                parseFailure(errorResponseReader, throwable, mOlaClient, 727, callback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The body is never parsed: a null reader reports failure 605, and any other
                // reader reports success with no payload, both tagged 727.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(
                            605, "",
                            727,
                            null));
                } else {
                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(
                            777, "",
                            727,
                            null));
                }
            }
        });
    }
}
