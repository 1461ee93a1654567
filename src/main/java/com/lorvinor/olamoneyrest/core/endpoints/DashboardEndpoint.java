/*
 * Sends three authenticated dashboard requests through the shared OlaClient and reports each
 * outcome to a weakly held OlaMoneyCallback. Each method works in the same order: it returns
 * silently if the callback has been collected, fails at once on the main thread when session data
 * is missing, builds an OlaMoneyRequest with a bearer token, and hands it to makeAsyncServerCall.
 * The anonymous OlaHttpCallback then parses the reader into a typed model and posts either success
 * code 777 or a failure code. Server errors go through the inherited parseFailure. The client
 * passed to the constructor is the only state the methods share.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.WalletDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OMDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PostPaymentUpsellResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Dashboard Endpoint class provides services related to retrieval of data related to User's Ola Money Centric details pertaining to their Ola Money Wallet as well the Promo Content that is to be displayed on the Dashboard screen.
 *
 * @see Endpoint
 */
class DashboardEndpoint extends Endpoint {

    /**
     * Advertisement ID param.
     */
    private static final String ADVERTISEMENT_ID = "advertisement_id";
    /**
     * App Version param.
     */
    private static final String APP_VERSION_PARAM = "appVersion";

    /**
     * Tag value of this endpoint class
     */
    private static final String TAG = "DashboardEndpoint";
    /**
     * Android Dashboard API Endpoint.
     */
    private static final String OM_DASHBOARD_ENDPOINT = "/combinedDashboard";

    /**
     * Ola Money Wallet Dashboard endpoint.
     */
    private static final String WALLET_DASHBOARD_ENDPOINT = "/walletDashboard";

    /**
     * Post Payment Upgrade Banner endpoint.
     */
    private static final String BANNER_DASHBOARD_ENDPOINT = "/userBanners/dashboard";

    /**
     * IMEI number param.
     */
    private static final String X_IMEI = "X-imei";

    /**
     * Android ID param.
     */
    private static final String ANDROID_ID = "X-Android-Id";

    /**
     * Context param.
     */
    private static final String CONTEXT = "context";
    /**
     * Source of session data and device identifiers, and the object that sends requests and posts
     * results to the main thread; the constructor guarantees it is non-null.
     */
    private OlaClient mOlaClient;


    /**
     * Rejecting a null client here lets every method call mOlaClient without its own null check.
     */
    DashboardEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.mOlaClient = client;
    }

    /**
     * Method to get the User's Ola Money Centric configuration along with the Promo content that is related to their Ola Money Transactions.
     *
     * @param pickup Context, not sent with the request
     * @param lat    Latitude
     * @param lng    Longitude
     * @param cb     Callback
     * @param endToEndId request tag, not sent with the request
     */
    void getCombinedDashboard(final String pickup, final long lat, final long lng, final WeakReference<OlaMoneyCallback> cb, String endToEndId) {

        // cb itself must be non-null, because only its referent is checked. When the receiver has
        // already been collected, no request is sent and nothing is reported.
        if (cb.get() == null) {
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing token ends the call with 630
        // before any request is built. The third OlaResponse argument, 714, is the same in every
        // response this method posts.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 714, null));
            return;
        }
        // The appVersion header is required, so a null or empty version name ends the call with
        // 625.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAppVersionName())) {
            mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(625, "", 714, null));
            return;
        }

        // The URL is ORCHESTRATION_URL followed by "/v2/combinedDashboard". The Authorization
        // header is "Bearer " plus the token, for example "Bearer abc" for the token "abc".
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder().setUrl(ORCHESTRATION_URL + "/v2" + OM_DASHBOARD_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader(APP_VERSION_PARAM, mOlaClient.getSessionInfo().getAppVersionName())
                .addHeader(ANDROID_ID, mOlaClient.getAndroidId())
                .addHeader(ADVERTISEMENT_ID, mOlaClient.getSessionInfo().getAdvertisingId())
                .addHeader(X_IMEI, mOlaClient.getSessionInfo().getmImeiNumber())
                .addHeader("ShowInLink", "1")
                .build();

        // This callback runs later, so cb.get() is read again when a result is delivered and
        // passes on whatever the weak reference still holds at that moment.
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader responseReader, Throwable throwable) throws IOException {
                // parseFailure receives the reader before it is closed on the next lines, so it
                // can still read the error body. Reversing the order would leave nothing to read.
                parseFailure(responseReader, throwable, mOlaClient, 714, cb, request);
                OlaLog.d(TAG, "", throwable);
                if (responseReader != null) {
                    responseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A successful call with no body is reported as 605 rather than being parsed.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(605, "", 714, null));
                } else {
                    OMDashboardResponse omDashboardResponse;
                    try {
                        // The whole body is deserialised into OMDashboardResponse. A null result
                        // is reported as 600 with an empty message.
                        omDashboardResponse = parseResults(responseReader, OMDashboardResponse.class);
                        if (omDashboardResponse != null) {
                            mOlaClient.postSuccessOnMainThread(cb.get(), new OlaResponse(777, "", 714, omDashboardResponse));
                        } else {
                            mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(600, "", 714, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Parse and I/O errors also become 600, but they carry the exception's
                        // message. The reader is closed on this path.
                        mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(600, e.getMessage(), 714, null));
                        responseReader.close();
                    }

                }
            }
        });

    }

    /**
     * Method to get the Ola Money Wallet configuration for the User.
     *
     * @param pickup Context, not sent with the request
     * @param lat    Latitude
     * @param lng    Longitude
     * @param cb     Callback
     * @param endToEndId request tag, not sent with the request
     */

    void getWalletDashboard(final String pickup, final long lat, final long lng, final WeakReference<OlaMoneyCallback> cb, String endToEndId) {

        if (cb.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 715, null));
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAppVersionName())) {
            mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(625, "", 715, null));
            return;
        }
        // The steps match getCombinedDashboard, except that this call targets
        // "/v1/walletDashboard", tags every response with 715 and parses into
        // WalletDashboardResponse.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder().setUrl(ORCHESTRATION_URL + "/v1" + WALLET_DASHBOARD_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader(APP_VERSION_PARAM, mOlaClient.getSessionInfo().getAppVersionName())
                .addHeader(ANDROID_ID, mOlaClient.getAndroidId())
                .addHeader(ADVERTISEMENT_ID, mOlaClient.getSessionInfo().getAdvertisingId())
                .addHeader(X_IMEI, mOlaClient.getSessionInfo().getmImeiNumber())
                .addHeader("ShowInLink", "1")
                .build();

        // Failure handling matches the combined call: parseFailure first, then a debug log, then
        // the reader is closed if present.
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader responseReader, Throwable throwable) throws IOException {
                parseFailure(responseReader, throwable, mOlaClient, 715, cb, request);
                OlaLog.d(TAG, "", throwable);
                if (responseReader != null) {
                    responseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A missing body yields 605. A null parse result, or a parse or I/O exception,
                // yields 600, and only the exception path carries a message.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(605, "", 715, null));
                } else {
                    WalletDashboardResponse walletDashboardResponse;
                    try {
                        walletDashboardResponse = parseResults(responseReader, WalletDashboardResponse.class);
                        if (walletDashboardResponse != null) {
                            mOlaClient.postSuccessOnMainThread(cb.get(), new OlaResponse(777, "", 715, walletDashboardResponse));
                        } else {
                            mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(600, "", 715, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(600, e.getMessage(), 715, null));
                        responseReader.close();
                    }

                }
            }
        });

    }

    /**
     * Method is used to obtain the post payment details.
     *
     * @param context context to get specific cards.
     * @param cb JSON Callback.
     */
    void getPostPaymentCards(final String context, final WeakReference<OlaMoneyCallback> cb) {

        // Unlike the two dashboard methods, this one also accepts a null WeakReference and simply
        // returns.
        if (cb == null || cb.get() == null) {
            return;
        }

        // Only the token is checked here, since this request carries just the Authorization header
        // and no app version or device headers.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(cb.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 761, null));
            return;
        }

        // The context argument is added as the encoded query parameter "context" on
        // ORCHESTRATION_URL + "/v1/userBanners/dashboard". Every response this method posts uses
        // 761.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(ORCHESTRATION_URL + "/v1" + BANNER_DASHBOARD_ENDPOINT)
                .setMethod(0)
                .addEncodedQueryParams(CONTEXT, context)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader responseReader, Throwable throwable) {
                // Here the failure is handed to parseFailure with no debug log and no explicit
                // close.
                parseFailure(responseReader, throwable, mOlaClient, 761, cb, request);
            }

            @Override
            public void onResponse(Reader response) {
                // This parseResults overload takes the client, the code 761 and the callback. When
                // it returns null, this method posts nothing itself; success is posted only for a
                // non-null PostPaymentUpsellResponse.
                PostPaymentUpsellResponse msg = parseResults(response, PostPaymentUpsellResponse.class, mOlaClient, 761, cb);
                if (msg != null) {
                    mOlaClient.postSuccessOnMainThread(cb.get(), new OlaResponse(777, "", 761, msg));
                }
            }

        });
    }

}
