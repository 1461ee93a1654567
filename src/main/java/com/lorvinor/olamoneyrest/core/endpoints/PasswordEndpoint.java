/*
 * Sends password reset, password change and complaint OTP requests to the server through the
 * shared OlaClient, with one asynchronous call per method. Each method builds a JSON body or a
 * query parameter, wraps it in an OlaMoneyRequest and passes an OlaHttpCallback to
 * makeAsyncServerCall. That callback parses the reply and posts the outcome on the main thread,
 * tagged with the method's request number. The reset flow runs in order: requestPasswordResetOtp,
 * then validateForgotOtp, whose token updatePassword sends. changePassword and generateOtp read
 * the session's access token and stop early when it is empty, and every method reads the weakly
 * held listener only when a result is posted.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.ChangePasswordResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.ValidateOtpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Password reset and change, and the OTP for a BBPS complaint: 732 reset OTP, 733 its check, 729
 * new password, 734 change password, 120 complaint OTP.
 */
class PasswordEndpoint extends Endpoint {

    /**
     * Each of these paths is appended to SERVER_URL after a "/v3" segment, except the complaint
     * path, which is appended to BASE_URL as it stands.
     */
    private static final String RESET_OTP_ENDPOINT = "/users/initiatePasswordResetOTP";
    private static final String VALIDATE_RESET_OTP_ENDPOINT = "/users/validatePasswordResetOTP";
    private static final String RESET_PASSWORD_ENDPOINT = "/users/resetPassword";
    private static final String CHANGE_PASSWORD_ENDPOINT = "/users/changePassword";
    private static final String COMPLAINT_OTP_ENDPOINT = "/mobile/v1/servicePayments/utility/generateOTP";

    /**
     * Runs the calls, supplies the session token and posts results; it is assigned only in the
     * constructor.
     */
    private OlaClient mOlaClient;

    PasswordEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        // Rejecting a null client here lets every method below call mOlaClient without checking
        // it.
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid." +
                    " Please correct and try again.");
        }
        mOlaClient = olaClient;
    }

    /**
     * Sends a reset OTP to the number. A refusal posts the server's error code as data, for
     * example "INVALID_MOBILE_NUMBER".
     */
    void requestPasswordResetOtp(String mobile, final WeakReference<OlaMoneyCallback> wCallback) {
        // Only this method checks a caller argument: a null or empty number fails at once with
        // code 625 and no request is sent.
        if (TextUtils.isEmpty(mobile)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625, "", 732, null));
            return;
        }
        JSONObject body = new JSONObject();
        // JSONObject.put throws JSONException only for a null key or a non-finite number, and
        // neither can occur with these literal keys and String values.
        try {
            body.put("mobile", mobile);
        } catch (JSONException e) {
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + RESET_OTP_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addPostBody(body.toString())
                .build();

        // Unlike the other methods, this one does not route failures through parseFailure; it
        // parses the error body into ErrorResponse itself so that the errorCode can be posted as
        // data.
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // A missing reader or a body that fails to parse leaves errorResponse null, which
                // leads to the plain 605 failure below.
                ErrorResponse errorResponse = null;
                if (errorResponseReader != null) {
                    try {
                        errorResponse = parseResults(errorResponseReader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                    }
                }
                // For example, a body with errorCode "INVALID_MOBILE_NUMBER" posts 605 with its
                // message and that code as data, while a body with an empty errorCode posts 605
                // with an empty message and null data.
                if (errorResponse != null && !TextUtils.isEmpty(errorResponse.errorCode)) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605, errorResponse.message, 732, errorResponse.errorCode));
                } else {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605, "", 732, null));
                }
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Success is posted only when parseResults returns a response; a null result posts
                // nothing from this method.
                BareBoneResponse response = parseResults(responseReader, BareBoneResponse.class, mOlaClient, 732, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 732, response));
                }
            }
        });
    }

    /**
     * Checks the reset OTP. Success carries the token that updatePassword needs.
     */
    void validateForgotOtp(String mobile, String verificationId, String otp, final WeakReference<OlaMoneyCallback> wCallback) {
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", mobile);
            body.put("verificationId", verificationId);
            body.put("otp", otp);
        } catch (JSONException e) {
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + VALIDATE_RESET_OTP_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addPostBody(body.toString())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                // Error replies go to the shared parseFailure, which receives the request as well
                // as the reader and throwable.
                parseFailure(errorResponseReader, t, mOlaClient, 733, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The parsed ValidateOtpResponse itself is the success data, so the caller reads
                // the token for updatePassword from it.
                ValidateOtpResponse response = parseResults(responseReader, ValidateOtpResponse.class, mOlaClient, 733, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 733, response));
                }
            }
        });
    }

    /**
     * Sets the new password at the end of the reset flow, using the token from a successful
     * validateForgotOtp. No argument is checked, and because JSONObject.put with a null value
     * removes the key, a null argument is left out of the body.
     */
    void updatePassword(String mobile, String token, String password, final WeakReference<OlaMoneyCallback> wCallback) {
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", mobile);
            body.put("token", token);
            body.put("password", password);
        } catch (JSONException e) {
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + RESET_PASSWORD_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addPostBody(body.toString())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 729, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                BareBoneResponse response = parseResults(responseReader, BareBoneResponse.class, mOlaClient, 729, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 729, response));
                }
            }
        });
    }

    /**
     * Changes the password of the logged-in user. A wrong current password comes back as a
     * success whose status is "failure".
     */
    void changePassword(String currentPassword, String newPassword, String confirmPassword, final WeakReference<OlaMoneyCallback> wCallback) {
        // The token is checked before any body is built, so without one no request is sent and the
        // failure carries code 630 for request 734.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 734, null));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("currentPassword", currentPassword);
            body.put("newPassword", newPassword);
            body.put("confirmPassword", confirmPassword);
        } catch (JSONException e) {
        }

        // The access token is read again for the Bearer header; only this request and the
        // complaint OTP request carry an Authorization header.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + CHANGE_PASSWORD_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addPostBody(body.toString())
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 734, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Any ChangePasswordResponse that parses is posted with 777, so checking its
                // status falls to the caller.
                ChangePasswordResponse response = parseResults(responseReader, ChangePasswordResponse.class, mOlaClient, 734, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 734, response));
                }
            }
        });
    }

    /**
     * Sends the OTP that confirms a BBPS complaint; success carries its verificationId.
     */
    void generateOtp(String mobile, final WeakReference<OlaMoneyCallback> wCallback) {
        // This is the same early token check as in changePassword, but its failure is tagged with
        // request 120.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 120, null));
            return;
        }

        // There is no JSON body here: the phone number goes as an encoded query parameter, and the
        // URL is built on BASE_URL without the "/v3" segment.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(BASE_URL + COMPLAINT_OTP_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addEncodedQueryParams("phone", mobile)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 120, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The reply parses into BareBoneResponse, which is posted as the success data for
                // request 120.
                BareBoneResponse response = parseResults(responseReader, BareBoneResponse.class, mOlaClient, 120, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 120, response));
                }
            }
        });
    }
}
