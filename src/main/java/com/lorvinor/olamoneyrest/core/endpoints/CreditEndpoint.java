/*
 * Sends authenticated HTTP requests about credit clearing, repayment and autopay status, postpaid
 * dashboard, onboarding and details, and a messaging consent, then delivers each result to a
 * weakly held OlaMoneyCallback. Most methods follow the same path: return early if the callback
 * was collected, post failure code 630 when no access token is stored, build an OlaMoneyRequest
 * with a Bearer header, and send it through mOlaClient.makeAsyncServerCall. Responses are parsed
 * into a model class and posted as an OlaResponse with code 777 plus a per-method request id
 * ("which") so the caller can tell replies apart. All requests share one OlaClient for session
 * data, threading and transport, and handleClearCredit also writes a bill expiry time back into
 * that client.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.PostpaidDashboardResponse;
import com.lorvinor.olamoneyrest.models.TransferCredit;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.BillForRepaymentRequest;
import com.lorvinor.olamoneyrest.models.responses.CreditTransferResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleCreditResponse;
import com.lorvinor.olamoneyrest.models.responses.JuspayStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.OnboardingConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.PostpaidDetailsBottomsheet;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/*package*/class CreditEndpoint extends Endpoint {

    /**
     * Relative paths. Most are appended after SERVER_URL and "/v1", but GET_POSTPAID_DETAILS and
     * GIVE_WHATSAPP_CONSENT go after POSTPAID_SERVER_URL instead.
     */
    private static final String CLEAR_CREDIT_ENDPOINT = "/account/balances/transfer";

    private static final String HANDLE_CLEAR_CREDIT_ENDPOINT = "/account/handleClearCredit";

    private static final String GET_JUSPAY_PAYMENT_STATUS = "/creditRepayment/status";

    private static final String GET_PP_DASHBOARD_ENDPOINT = "/postpaid/postpaidDashboard";

    private static final String GET_PP_ONBOARDING_DETAILS_ENDPOINT = "/postpaid/onboardingInfo";

    private static final String DELETE_SI_ENDPOINT = "/autopay/delete";

    private static final String GET_POSTPAID_DETAILS = "/user/postpaidDetails";

    private static final String GIVE_WHATSAPP_CONSENT = "/user/consents";

    private static final String TAG = "CreditEndpoint";

    /**
     * Supplies session info (access token, encrypted id, app flavour), posts callbacks on the main
     * thread and runs the HTTP calls. It is assigned only in the constructor.
     */
    private OlaClient mOlaClient;

    /**
     * Rejects a null client up front, so every method below can dereference mOlaClient without its
     * own check.
     */
    CreditEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient != null) {
            mOlaClient = olaClient;
        } else {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
    }

    /**
     * Unlike the other methods, the caller supplies the request id "which", and it is reused for
     * the login failure, the error path and the success reply.
     */
    void transferToCredit(TransferCredit creditObject, final WeakReference<OlaMoneyCallback> wCallback, final int which, VolleyTag tag) {
        if (wCallback.get() == null) {
            return;
        }

        // Fails with 630 only when both the access token and the encrypted id are empty. For
        // example, a token with a null id still proceeds, sending "Bearer <token>" and an empty
        // X-Auth-Key.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(mOlaClient.getEncryptedId())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", which, null));
            return;
        }

        // The TransferCredit object serialized by Gson becomes the JSON request body.
        final String requestBody = new Gson().toJson(creditObject, TransferCredit.class);

        // Defaults to an empty header value. UTF-8 is a charset every Java platform must support,
        // so the catch below leaves encodedId empty only in theory.
        String encodedId = "";
        try {
            encodedId = mOlaClient.getEncryptedId() != null ? URLEncoder.encode(mOlaClient.getEncryptedId(), "UTF-8") : "";
        } catch (UnsupportedEncodingException e) { /* Ignore */ }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + CLEAR_CREDIT_ENDPOINT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", encodedId)
                .addPostBody(requestBody)
                .build();

        // The tag is optional; untagged requests are sent the same way.
        if (tag != null) {
            request.setTag(tag);
        }

        // Both callbacks reuse the same which and request, so failures and successes are reported
        // under the caller's id.
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, which, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                CreditTransferResponse parsedResult = parseResults(responseReader, CreditTransferResponse.class, mOlaClient, which, wCallback);

                // Only a non-null parsed model is posted as success (777, empty message, the model
                // as payload). A null result posts nothing from here.
                if (parsedResult != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", which, parsedResult));
                }
            }
        });
    }

    /**
     * Request id is fixed at 692, and the same id is used in the early login failure so the caller
     * sees one id for every outcome.
     */
    void handleClearCredit(String channel, String context, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 692, null));
            return;
        }
        BillForRepaymentRequest billRequest;
        // The body's fourth constructor argument and the usecase both depend on isThisCabsApp. The
        // cabs app sends "ocandroidapp" and "normal_olacabs"; otherwise it sends "omandroidapp"
        // and "normal_om". Channel and context are copied straight from the arguments.
        billRequest = new BillForRepaymentRequest(null, 0.0, null, mOlaClient.getSessionInfo().isThisCabsApp() ? "ocandroidapp" : "omandroidapp", null);
        billRequest.channel = channel;
        billRequest.context = context;
        billRequest.usecase = mOlaClient.getSessionInfo().isThisCabsApp() ? "normal_olacabs" : "normal_om";

        // Only the Bearer header is sent here, with no X-Auth-Key as in transferToCredit. The body
        // is produced by parseObject from the bill request.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + HANDLE_CLEAR_CREDIT_ENDPOINT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addPostBody(parseObject(billRequest, BillForRepaymentRequest.class))
                .build();

        if (tag != null) {/*set tag if tag is not null*/
            request.setTag(tag);
        }
        final int which = 692;
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, which, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The parsed result is logged at error level before the null check. Gson renders a
                // null result as the text "null".
                HandleCreditResponse parsedResult = parseResults(responseReader, HandleCreditResponse.class, mOlaClient, which, wCallback);
                Log.e("response_of credit", new Gson().toJson(parsedResult));

                if (parsedResult != null) {
                    // The expiry is stored only when the response carries a bill, and before the
                    // success post, so the callback already sees it. For example, 20000 * 60 =
                    // 1,200,000 ms, which is 20 minutes from now.
                    if (parsedResult.bill != null) {
                        //the bill expires in 20 minutes
                        mOlaClient.setBillExpiryTime(System.currentTimeMillis() + (20000 * 60));
                    }
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", which, parsedResult));
                }
            }
        });
    }

    /**
     * Request id is 694. A missing token yields 630 and a null txnId yields 625, both before any
     * request is built. An empty but non-null txnId is not rejected and is sent as is.
     */
    void getJuspayPaymentStatus(String txnId, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 694, null));
            return;
        }

        if (txnId == null) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625, "", 694, null));
            return;
        }

        // The transaction id goes into the "transaction_id" query parameter through
        // addEncodedQueryParams without any encoding in this method.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_JUSPAY_PAYMENT_STATUS)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("transaction_id", txnId)
                .build();

        if (tag != null) {/*set tag if tag is not null*/
            request.setTag(tag);
        }
        final int which = 694;
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, which, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                JuspayStatusResponse parsedResult = parseResults(responseReader, JuspayStatusResponse.class, mOlaClient, which, wCallback);

                if (parsedResult != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", which, parsedResult));
                }
            }
        });
    }

    /**
     * Request id is 696. There is no tag parameter, so this request is never tagged. It adds a
     * ShowInLink header of "1" and, unlike its siblings, handles parse errors itself instead of
     * using the five-argument parseResults.
     */
    void getPPDashboardSections(WeakReference<OlaMoneyCallback> wCallback) {
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 696, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_PP_DASHBOARD_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("ShowInLink", "1")
                .build();

        final int which = 696;
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // After the shared failure handling, the error is logged and the error reader, if
                // any, is closed here.
                parseFailure(errorResponseReader, t, mOlaClient, which, wCallback, request);
                OlaLog.d(TAG, "", t);
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A null body is reported as failure 605 without attempting to parse.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605, "", which, null));
                    return;
                }
                try {
                    // The two-argument parseResults returns the model or throws. A null model maps
                    // to failure 600, and a thrown parse or IO error maps to 600 with the
                    // exception message, after which the reader is closed.
                    PostpaidDashboardResponse parsedResult = parseResults(responseReader, PostpaidDashboardResponse.class);

                    if (parsedResult == null) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600, "", which, null));
                    } else {
                        mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", which, parsedResult));
                    }
                } catch (OlaJsonParseException | IOException e) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600, e.getMessage(), which, null));
                    responseReader.close();
                    OlaLog.d(TAG, "", e);
                }
            }
        });
    }

    /**
     * Request id is 700. A null or empty version is replaced by "0" before being sent as the
     * "version" query parameter.
     */
    void getPPOnboardingDetails(WeakReference<OlaMoneyCallback> wCallback, String version) {
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 700, null));
            return;
        }

        if (TextUtils.isEmpty(version)) {
            version = "0";
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_PP_ONBOARDING_DETAILS_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("version", version)
                .build();

        final int which = 700;

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, which, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                OnboardingConfigResponse parsedResult = parseResults(responseReader, OnboardingConfigResponse.class, mOlaClient, which, wCallback);

                if (parsedResult != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", which, parsedResult));
                }
            }
        });
    }

    /**
     * The string tag chooses the request id: "status_pp" gives 711, and any other value, null
     * included, gives 713. The same string is also set as the request tag when non-null.
     */
    void getPendingStatus(String resUri, WeakReference<OlaMoneyCallback> wCallback, String tag) {
        if (wCallback.get() == null) {
            return;
        }
        int which;
        if ("status_pp".equals(tag)) {
            which = 711;
        } else {
            which = 713;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", which, null));
            return;
        }

        // The URL is BASE_URL followed directly by resUri, with no "/v1" prefix added, so resUri
        // must carry the full path.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(BASE_URL+resUri)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();
        if (tag != null) {
            request.setTag(tag);
        }

        // Final copy of the id chosen above (711 or 713), used by both callbacks.
        final int responseWhich = which;
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, responseWhich, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                StatusResponse parsedResult = parseResults(responseReader, StatusResponse.class, mOlaClient, responseWhich, wCallback);

                if (parsedResult != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", responseWhich, parsedResult));
                }
            }
        });
    }

    /**
     * Request id is 716. It is sent without a body, and its response is parsed with the same
     * JuspayStatusResponse model as getJuspayPaymentStatus.
     */
    void deleteJuspaySI(WeakReference<OlaMoneyCallback> wCallback) {
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 716, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + DELETE_SI_ENDPOINT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        final int which = 716;
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, which, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                JuspayStatusResponse parsedResult = parseResults(responseReader, JuspayStatusResponse.class, mOlaClient, which, wCallback);

                if (parsedResult != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", which, parsedResult));
                }
            }
        });
    }

    /**
     * Request id is 720. It targets POSTPAID_SERVER_URL, and the amount is sent through
     * String.valueOf, so 150 becomes "150.0" in the "amount" query parameter.
     */
    void getPostpaidDetails(double amount, WeakReference<OlaMoneyCallback> wCallback) {
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 720, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(POSTPAID_SERVER_URL + "/v1" + GET_POSTPAID_DETAILS)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("amount", String.valueOf(amount))
                .build();
        final int which = 720;
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, which, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                PostpaidDetailsBottomsheet parsedResult = parseResults(responseReader, PostpaidDetailsBottomsheet.class, mOlaClient, which, wCallback);

                if (parsedResult != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", which, parsedResult));
                }
            }
        });
    }

    /**
     * Request id is 721. This method starts at the token check without first testing whether the
     * callback is still reachable.
     */
    void subscribeOnWhatsappPP(WeakReference<OlaMoneyCallback> wCallback) {
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 721, null));
            return;
        }

        // The body is always the fixed JSON {"enableWhatsApp":true}. The reply is parsed with the
        // same model as getPostpaidDetails.
        JsonObject object = new JsonObject();
        object.addProperty("enableWhatsApp", true);
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(POSTPAID_SERVER_URL + "/v1" + GIVE_WHATSAPP_CONSENT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addPostBody(object.toString())
                .build();
        final int which = 721;
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, which, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                PostpaidDetailsBottomsheet parsedResult = parseResults(responseReader, PostpaidDetailsBottomsheet.class, mOlaClient, which, wCallback);

                if (parsedResult != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", which, parsedResult));
                }
            }
        });
    }
}
