/*
 * Builds authenticated requests for the mobile recharge, plan lookup and utility bill flows, sends
 * each through the shared client's asynchronous call, and turns each reply into an OlaResponse
 * that is posted to a weakly held callback on the main thread. Most methods follow the same order:
 * return silently when the callback reference is null, fail early with code 630 when the session
 * has no access token, build the body and request, tag it if a tag is available, then handle the
 * reply in onResponse or onFailure. The only shared state is the client kept in mOlaClient, and
 * every method reads the current access token from its session info while building the request.
 * Each OlaResponse also carries a per-operation number (214, 159, 160 or 161, 208, 206, 771, 207,
 * 222), so one callback type can tell which call it is answering.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody;
import com.lorvinor.olamoneyrest.models.OperatorCircleDetails;
import com.lorvinor.olamoneyrest.models.Plan;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest;
import com.lorvinor.olamoneyrest.models.request.OperatorRechargeRequest;
import com.lorvinor.olamoneyrest.models.request.RechargePlansRequest;
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.OperatorPlanResponse;
import com.lorvinor.olamoneyrest.models.responses.OperatorsResponse;
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.TargetUserDetails;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, so only code in this package can create it; BASE_URL, SERVER_URL and the parse
 * helpers used below are not declared here and come from Endpoint or one of its supertypes.
 */
class MobileRechargeEndPoint extends Endpoint {

    /**
     * Log tag passed to OlaLog.e by every failure path in this class.
     */
    private static final String TAG = "MobileRechargeEndPoint";
    /**
     * Paths used with BASE_URL are appended as they are, while paths used with SERVER_URL get a
     * version segment such as "/v2", "/v4" or "/v5" inserted in front of them at the call site.
     */
    private static final String GET_PLAN_REQUEST = "/mobile/getPlans";
    private static final String GET_PLAN_REQUESTS = "/servicePayments/getPlans";
    private static final String GET_RECHARGE_DONE = "/servicePayments/rechargeMobile";
    private static final String GET_BILL_PAID = "/servicePayments/payMobilePostpaidBill";
    private static final String GET_RECENT_RECHARGE = "/servicePayments/getTransactions";
    private static final String GET_OPERATOR_CIRCLE_DETAILS = "/mobile/getOperatorCircle";
    private static final String GET_UTILITY_BILL_DETAILS = "/servicePayments/utility/fetchUtilityBill";
    private static final String GET_UTILITY_BILL_CHARGES = "/servicePayments/utility/fetchCharges";
    private static final String GET_UTILITY_BILL_PAID = "/servicePayments/utility/payUtilityBill";
    /**
     * Fixed tag set on every bill detail request, in place of a caller-supplied VolleyTag, which
     * that method does not accept.
     */
    private static final String TAG_UTILITY_BILL_DETAILS_REQUEST = "utility_bill_details_request_tag";
    private static final String GET_RECHARGE_STATUS = "/servicePayments/getRechargeStatus";
    private static final String GET_OPERATORS = "/servicePayments/operatorConfig/operators";
    private static final String GET_OPERATORS_PREPAID = "/mobile/v3/operatorConfig/prepaid/billers";
    private static final String TYPE_PARAM = "type";
    private static final String DEVICE_TYPE_PARAM = "deviceType";
    private static final String TYPE_OF_PLAN = "typeOfPlan";
    private static final String TARGET_USER_DETAILS = "targetUserDetailsUdf";
    /**
     * Compared with the status field of recharge, bill payment and operator responses; a response
     * that parses but carries this status is reported with code 600 even though the HTTP exchange
     * succeeded.
     */
    private static final String FAILED = "failed";

    /**
     * Set once by the constructor and never null afterwards; it provides the session token, the
     * transport and the main-thread posting that every method depends on.
     */
    private OlaClient mOlaClient;

    /**
     * Rejecting a null client here lets every method below dereference mOlaClient without checking
     * it.
     */
    MobileRechargeEndPoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        mOlaClient = olaClient;
    }

    /**
     * Asks the server which operator and circle a phone number belongs to, and posts the parsed
     * OperatorCircleDetails as the success payload under code 777.
     */
    @SuppressWarnings("unchecked")
    void getOperatorCircleDetails(final String contactNumber, String operator, String type, final WeakReference<OlaMoneyCallback> callback, VolleyTag requestTag) {
        if (callback == null) {
            return;
        }
        // The token is read at call time, so a session without one (null or empty) fails with 630
        // before any body is built or any network work starts.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            OlaResponse olaResponse = new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 214, null);
            mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
            return;
        }

        // Only the length is checked, not the characters: "98765" (5 characters) is rejected with
        // 625, while a 13-character "+919876543210" passes.
        if (contactNumber.length() < 10) {
            OlaResponse olaResponse = new OlaResponse(625, "One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.", 214, null);
            mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
            return;
        }
        // The service type is fixed to "mobile_prepaid", so this lookup is always made as a
        // prepaid query whatever the caller is doing.
        String jsonBody = parseObject(new OperatorRechargeRequest(contactNumber, operator, "mobile_prepaid"), OperatorRechargeRequest.class);
        OlaMoneyRequest olaMoneyRequest = new OlaMoneyRequest.Builder()
                .setUrl(BASE_URL + GET_OPERATOR_CIRCLE_DETAILS)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addPostBody(jsonBody).build();
        // A null tag leaves the request untagged; it is still sent.
        if (requestTag != null) {
            olaMoneyRequest.setTag(requestTag);
        }
        // Both callbacks run later, when callback.get() may already return null because the
        // listener is only weakly held.
        mOlaClient.makeAsyncServerCall(olaMoneyRequest, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) throws IOException {
                // Every transport failure maps to 605 with an empty message; the error body is
                // never parsed here, only closed when present.
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 214, null));
                OlaLog.e(TAG, "", throwable);
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A missing body is reported as a transport-style 605 rather than a parse failure.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 214, null));
                    return;
                }

                try {
                    // A null parse result and a thrown parse or IO error both produce 600; only
                    // the thrown case carries the exception's message, and only that case closes
                    // the reader here.
                    OperatorCircleDetails operatorCircleDetails = parseResults(responseReader, OperatorCircleDetails.class);
                    if (operatorCircleDetails != null) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 214, operatorCircleDetails));
                    } else {
                        OlaResponse olaResponse = new OlaResponse(600, "", 214, null);
                        mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
                    }
                } catch (OlaJsonParseException | IOException olaJsonParseException) {
                    OlaResponse olaResponse = new OlaResponse(600, olaJsonParseException.getMessage(), 214, null);
                    mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
                    responseReader.close();
                }
            }
        });
    }

    /**
     * Fetches the prepaid plans for a biller and circle; the success payload is the
     * category-to-plans map alone, not the whole OperatorPlanResponse.
     */
    @SuppressWarnings("unchecked")
    void getPlanList(final String contactNumber, final String billerId, int circleId,
                     String deviceType, final WeakReference<OlaMoneyCallback> callback,
                     VolleyTag requestTag) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            OlaResponse olaResponse = new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 159, null);
            mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
            return;
        }

        // The numeric circle id is sent as a string (circle 13 becomes "13"), and the plan type
        // and service type are fixed to "prepaid" and "mobile_prepaid".
        String jsonBody = parseObject(new RechargePlansRequest(contactNumber, billerId, String.valueOf(circleId), "prepaid", deviceType, "mobile_prepaid"), RechargePlansRequest.class);
        OlaMoneyRequest olaMoneyRequest = new OlaMoneyRequest.Builder()
                .setUrl(BASE_URL + GET_PLAN_REQUEST)
                .setMethod(1)
                .addPostBody(jsonBody)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        if (requestTag != null) {
            olaMoneyRequest.setTag(requestTag);
        }
        mOlaClient.makeAsyncServerCall(olaMoneyRequest, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) throws IOException {
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 159, null));
                OlaLog.e(TAG, "", throwable);
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 159, null));
                    return;
                }
                try {
                    OperatorPlanResponse rechargeResponse = parseResults(responseReader, OperatorPlanResponse.class);
                    // All three checks must pass for success: a map {"Topup": [], "Data": [plan]}
                    // succeeds because one list has a plan, while {"Topup": []} or a missing map
                    // falls to the 600 branch.
                    if (rechargeResponse != null &&
                            rechargeResponse.rechargeDetails != null &&
                            !isCategoryEmpty(rechargeResponse.rechargeDetails.mRechargeCategoryMap)) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 159, rechargeResponse.rechargeDetails.mRechargeCategoryMap));
                    } else {
                        OlaResponse olaResponse = new OlaResponse(600, "", 159, null);
                        mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
                    }
                } catch (OlaJsonParseException | IOException olaJsonParseException) {
                    OlaResponse olaResponse = new OlaResponse(600, olaJsonParseException.getMessage(), 159, null);
                    mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
                    responseReader.close();
                }
            }
        });
    }

    /**
     * Returns true for a null map, an empty map, or a map whose lists are all empty; the loop
     * stops at the first non-empty list, so one plan anywhere is enough to return false.
     */
    private boolean isCategoryEmpty(LinkedHashMap<String, List<Plan>> rechargeCategoryMap) {

        boolean empty = true;
        if (rechargeCategoryMap == null)
            return empty;

        for (Map.Entry<String, List<Plan>> entry : rechargeCategoryMap.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    /**
     * Places a prepaid recharge or pays a postpaid bill depending on isPrepaidChosen; after the
     * token check, every posted response carries the amount as its message string, so the receiver
     * can show what was attempted.
     */
    @SuppressWarnings("unchecked")
    void requestRecharge(final boolean isPrepaidChosen,
                         String contactNo,
                         final int amount,
                         String couponCode,
                         String billerId,
                         String deviceType,
                         boolean isBbpsTransaction,
                         final WeakReference<OlaMoneyCallback> callback,
                         VolleyTag requestTag,
                         String targetName) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            // Unlike the lookup methods, the token failure here carries "-1" as its message
            // instead of an explanatory text.
            OlaResponse olaResponse = new OlaResponse(630, "-1", 160, null);
            mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
            return;
        }
        int responseWhich;
        // The request body is filled field by field, and the currency is always sent as "INR"
        // whatever the caller passes.
        MobileRechargeRequestBody mobileRechargeRequestBody = new MobileRechargeRequestBody();
        mobileRechargeRequestBody.deviceType = deviceType;
        mobileRechargeRequestBody.deviceNumber = contactNo;
        mobileRechargeRequestBody.amount = amount;
        mobileRechargeRequestBody.couponCode = couponCode;
        mobileRechargeRequestBody.billerId = billerId;
        mobileRechargeRequestBody.currency = "INR";
        mobileRechargeRequestBody.isBBPSTransaction = isBbpsTransaction;
        // Target user details are attached only for a non-empty name; a null or empty targetName
        // leaves that field at its default in the body.
        if (!TextUtils.isEmpty(targetName)) {
            TargetUserDetails targetUserDetails = new TargetUserDetails();
            targetUserDetails.name = targetName;
            mobileRechargeRequestBody.targetUserDetails = targetUserDetails;
        }
        String postFix;
        // The branch picks both the endpoint and the response id: prepaid goes to
        // "/v4/servicePayments/rechargeMobile" with 160, postpaid goes to
        // "/v2/servicePayments/payMobilePostpaidBill" with 161.
        if (isPrepaidChosen) {
            responseWhich = 160;
            postFix = "/v4" + GET_RECHARGE_DONE;
        } else {
            responseWhich = 161;
            postFix = "/v2" + GET_BILL_PAID;
        }

        // The builder passes through commonHeader on a new P2PEndPoint before build, and also
        // carries an X-Mfa-Id header read at build time from the OMSessionInfo singleton's
        // transaction id.
        OlaMoneyRequest olaMoneyRequest = new P2PEndPoint(mOlaClient).commonHeader(new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + postFix)
                .setMethod(1)
                .addPostBody(parseObject(mobileRechargeRequestBody, MobileRechargeRequestBody.class))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Mfa-Id", OMSessionInfo.getInstance().getTransactionId())).build();

        if (requestTag != null) {
            olaMoneyRequest.setTag(requestTag);
        }

        // Final copy of the chosen response id, captured by the anonymous callback so both
        // branches answer under the same id.
        final int finalResponseWhich = responseWhich;
        mOlaClient.makeAsyncServerCall(olaMoneyRequest, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) throws IOException {
                OlaLog.e(TAG, "", throwable);
                // Losing the connection gets its own code, 637, instead of the generic 605, so
                // callers can tell "never reached the server" apart from a server-side failure.
                if (throwable instanceof NoConnectionError) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(637, String.valueOf(amount), finalResponseWhich, null));
                } else {

                    if (throwable instanceof VolleyError) {
                        VolleyError error = (VolleyError) throwable;
                        // Only an HTTP 400 is parsed for an ErrorResponse; when that parse yields
                        // an object it becomes the 605 payload, and when parsing fails or returns
                        // null the code falls through to the generic 605 with no payload.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                            try {
                                ErrorResponse errorResponse = parseResults(errorResponseReader, ErrorResponse.class);
                                if (errorResponse != null) {
                                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, String.valueOf(amount), finalResponseWhich, errorResponse));
                                    return;
                                }
                            } catch (OlaJsonParseException | IOException ignored) {
                            }
                        }
                    }
                    // Reached for non-Volley throwables, for statuses other than 400, and for 400
                    // bodies that did not parse into an ErrorResponse.
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, String.valueOf(amount), finalResponseWhich, null));
                    if (errorResponseReader != null) {
                        errorResponseReader.close();
                    }
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, String.valueOf(amount), finalResponseWhich, null));
                } else {
                    try {
                        MobileRechargeResponse response = parseResults(responseReader, MobileRechargeResponse.class);
                        // Any status other than "failed", including a null status, counts as
                        // success; a response with status "failed", for example, is posted as 600
                        // with amount "100" as its message.
                        if (response != null && !FAILED.equals(response.status)) {
                            mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, String.valueOf(amount), finalResponseWhich, response));
                        } else {
                            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, String.valueOf(amount), finalResponseWhich, null));
                        }
                    } catch (OlaJsonParseException | IOException ignored) {
                        // Parse and IO errors are folded into the same 600 as a "failed" status,
                        // so callers cannot tell them apart here.
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, String.valueOf(amount), finalResponseWhich, null));
                        responseReader.close();
                    }
                }
            }
        });

    }

    /**
     * Polls the outcome of an earlier recharge by its transaction id, sent as a query parameter
     * with request method code 0 to "/v2/servicePayments/getRechargeStatus".
     */
    @SuppressWarnings("unchecked")
    void requestRechargeStatus(String transactionId,
                               final WeakReference<OlaMoneyCallback> callback,
                               VolleyTag requestTag) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            OlaResponse olaResponse = new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 208, null);
            mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
            return;
        }
        OlaMoneyRequest olaMoneyRequest = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v2" + GET_RECHARGE_STATUS)
                .addEncodedQueryParams("transactionId", transactionId)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        if (requestTag != null) {
            olaMoneyRequest.setTag(requestTag);
        }

        // Reply handling mirrors the lookup methods: 605 for transport failure or a missing body,
        // 600 for an empty or unparseable body, 777 with the parsed status on success.
        mOlaClient.makeAsyncServerCall(olaMoneyRequest, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) throws IOException {
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 208, null));
                OlaLog.e(TAG, "", throwable);
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 208, null));
                    return;
                }
                try {
                    RechargeStatusResponse rechargeStatusResponse = parseResults(responseReader, RechargeStatusResponse.class);
                    if (rechargeStatusResponse != null) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 208, rechargeStatusResponse));
                    } else {
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, "", 208, null));
                    }
                } catch (OlaJsonParseException | IOException olaJsonParseException) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, olaJsonParseException.getMessage(), 208, null));
                    responseReader.close();
                }
            }
        });
    }

    /**
     * Fetches the details of a utility bill; the body is the caller's FetchBillRequest serialised
     * by a fresh Gson instance, and the request is sent to the "/v4" bill detail path.
     */
    @SuppressWarnings("unchecked")
    void getUtilityBillDetails(FetchBillRequest fetchBillRequest, final WeakReference<OlaMoneyCallback> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            OlaResponse olaResponse = new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 206, null);
            mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
            return;
        }

        OlaMoneyRequest olaMoneyRequest = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v4" + GET_UTILITY_BILL_DETAILS)
                .setMethod(1)
                .addPostBody(new Gson().toJson(fetchBillRequest, FetchBillRequest.class))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        // Every bill detail request gets the same fixed tag, so all such requests share one tag
        // regardless of caller.
        olaMoneyRequest.setTag(TAG_UTILITY_BILL_DETAILS_REQUEST);
        mOlaClient.makeAsyncServerCall(olaMoneyRequest, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) {
                // Failure handling is delegated to the inherited parseFailure with response id
                // 206, which also receives the request itself.
                parseFailure(errorResponseReader, throwable, mOlaClient, 206, callback, olaMoneyRequest);
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 206, null));
                    return;
                }

                // Parses the reply into UtilityBillDetailResponse; a null result or a thrown error
                // both lead to 600, and only the thrown case includes the exception message.
                try {
                    UtilityBillDetailResponse utilityBillDetailResponse = parseResults(responseReader, UtilityBillDetailResponse.class);
                    if (utilityBillDetailResponse != null) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 206, utilityBillDetailResponse));
                    } else {
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, "", 206, null));
                    }
                } catch (OlaJsonParseException | IOException olaJsonParseException) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, olaJsonParseException.getMessage(), 206, null));
                    responseReader.close();
                }
            }
        });

    }


    /**
     * Asks the server for the charges on a fetched bill before payment; success posts the parsed
     * BillChargeResponse under 771 with the amount string echoed as the message.
     */
    @SuppressWarnings("unchecked")
    void getBillCharges(String uniqueBillId, final String amount, String couponCode, String authenticator, boolean isBbpsTransaction, final WeakReference<OlaMoneyCallback> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            OlaResponse olaResponse = new OlaResponse(630, "-1", 771, null);
            mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
            return;
        }

        // org.json's put removes the key when the value is null, so a null couponCode or
        // authenticator means that key is simply absent from the body.
        JSONObject billRequestBody = new JSONObject();
        try {
            billRequestBody.put("uniqueBillId", uniqueBillId);
            billRequestBody.put("amount", amount);
            billRequestBody.put("couponCode", couponCode);
            billRequestBody.put("isBBPSTransaction", isBbpsTransaction);
            billRequestBody.put("authenticators", authenticator);
        } catch (JSONException exception) {
            OlaLog.e(TAG, exception.getMessage(), exception);
        }

        OlaMoneyRequest olaMoneyRequest = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v4" + GET_UTILITY_BILL_CHARGES)
                .setMethod(1)
                .addPostBody(billRequestBody.toString())
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();


        // No tag is set on this request, unlike the other methods here.
        mOlaClient.makeAsyncServerCall(olaMoneyRequest, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) {
                parseFailure(errorResponseReader, throwable, mOlaClient, 771, callback, olaMoneyRequest);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Parsing goes through the inherited overload that also receives the client, the
                // response id 771 and the callback; when it returns null this method posts nothing
                // further.
                BillChargeResponse response = parseResults(responseReader, BillChargeResponse.class, mOlaClient, 771, callback);
                if (response == null) {
                    return;
                }
                mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, amount, 771, response));
            }
        });


    }

    /**
     * Pays a utility bill using the same hand-built JSON body as getBillCharges, sent to the "/v5"
     * pay path; every response after the token check uses id 207.
     */
    @SuppressWarnings("unchecked")
    void requestUtilityBillPayment(String uniqueBillId,
                                   final String amount,
                                   String couponCode,
                                   String authenticator,
                                   boolean isBbpsTransaction,
                                   final WeakReference<OlaMoneyCallback> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            // As with the other payment calls, the token failure carries "-1" as its message.
            OlaResponse olaResponse = new OlaResponse(630, "-1", 207, null);
            mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
            return;
        }

        JSONObject billRequestBody = new JSONObject();
        try {
            billRequestBody.put("uniqueBillId", uniqueBillId);
            billRequestBody.put("amount", amount);
            billRequestBody.put("couponCode", couponCode);
            billRequestBody.put("isBBPSTransaction", isBbpsTransaction);
            billRequestBody.put("authenticators", authenticator);
        } catch (JSONException exception) {
            OlaLog.e(TAG, exception.getMessage(), exception);
        }


        OlaMoneyRequest olaMoneyRequest = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v5" + GET_UTILITY_BILL_PAID)
                .setMethod(1)
                .addPostBody(billRequestBody.toString())
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(olaMoneyRequest, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) throws IOException {
                OlaLog.e(TAG, "", throwable);
                // A lost connection is reported as 637 with an empty message, while the other
                // failures below echo the amount.
                if (throwable instanceof NoConnectionError) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(637, "", 207, null));
                } else {

                    if (throwable instanceof VolleyError) {
                        VolleyError error = (VolleyError) throwable;
                        // Only an HTTP 400 body is read as an ErrorResponse; any other status, or
                        // a 400 whose body fails to parse, falls through to the generic 605
                        // further down.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                            try {
                                ErrorResponse errorResponse = parseResults(errorResponseReader, ErrorResponse.class);
                                if (errorResponse != null) {
                                    // The server's message is passed on only when both message and
                                    // errorCode are non-empty; a 400 with a message but an empty
                                    // errorCode still posts 605, but with a null payload.
                                    String reason = null;
                                    if (!TextUtils.isEmpty(errorResponse.message) && !TextUtils.isEmpty(errorResponse.errorCode)) {
                                        reason = errorResponse.message;
                                    }
                                    // Here the reason string, not the ErrorResponse object,
                                    // becomes the payload, unlike requestRecharge, which passes
                                    // the whole ErrorResponse.
                                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, amount, 207, reason));
                                    errorResponseReader.close();
                                    return;
                                }
                            } catch (OlaJsonParseException | IOException ex) {
                                OlaLog.e(TAG, ex.getMessage(), ex);
                            }
                        }
                    }
                    // Reached for non-Volley throwables, non-400 statuses, and 400 bodies that
                    // parsed to null or threw.
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, amount, 207, null));
                    if (errorResponseReader != null) {
                        errorResponseReader.close();
                    }

                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, amount, 207, null));
                } else {
                    try {
                        UtilityBillPaymentResponse response = parseResults(responseReader, UtilityBillPaymentResponse.class);
                        // Same rule as the recharge call: anything but a "failed" status,
                        // including a null status, is treated as success.
                        if (response != null && !FAILED.equals(response.status)) {
                            mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, amount, 207, response));
                        } else {
                            // String.valueOf on a String returns it unchanged, and it returns
                            // "null" when amount is null, so this message matches the one used in
                            // the success branch.
                            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, String.valueOf(amount), 207, null));
                        }
                    } catch (OlaJsonParseException | IOException ignored) {
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, String.valueOf(amount), 207, null));
                        responseReader.close();
                    }
                }
            }
        });
    }

    /**
     * Loads the prepaid biller list for a plan type and category, sent as typeOfPlan and category
     * query parameters with method code 0 on BASE_URL; there is no NoConnectionError case here, so
     * a lost connection is reported as 605.
     */
    void requestOperatorsList(String type, String category, final WeakReference<OlaMoneyCallback> callback, VolleyTag requestTag) {

        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            OlaResponse olaResponse = new OlaResponse(630, "-1", 222, null);
            mOlaClient.postFailureOnMainThread(callback.get(), olaResponse);
            return;
        }

        // No version segment is added because this path already contains "/v3" and is combined
        // with BASE_URL rather than SERVER_URL.
        OlaMoneyRequest olaMoneyRequest = new OlaMoneyRequest.Builder()
                .setUrl(BASE_URL + GET_OPERATORS_PREPAID)
                .setMethod(0)
                .addEncodedQueryParams(TYPE_OF_PLAN, type).addEncodedQueryParams("category", category)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        if (requestTag != null) {
            olaMoneyRequest.setTag(requestTag);
        }

        mOlaClient.makeAsyncServerCall(olaMoneyRequest, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) throws IOException {
                OlaLog.e(TAG, "", throwable);
                // Only an HTTP 400 body is read as an ErrorResponse; its message becomes the
                // payload only when both message and errorCode are non-empty, and otherwise the
                // payload is null.
                if (throwable instanceof VolleyError) {
                    VolleyError error = (VolleyError) throwable;
                    if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                        try {
                            ErrorResponse errorResponse = parseResults(errorResponseReader, ErrorResponse.class);
                            if (errorResponse != null) {
                                String reason = null;
                                if (!TextUtils.isEmpty(errorResponse.message) && !TextUtils.isEmpty(errorResponse.errorCode)) {
                                    reason = errorResponse.message;
                                }
                                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 222, reason));
                                errorResponseReader.close();
                                return;
                            }
                        } catch (OlaJsonParseException | IOException ex) {
                            OlaLog.e(TAG, ex.getMessage(), ex);
                        }
                    }
                }
                // Reached for non-Volley throwables, non-400 statuses, and 400 bodies that parsed
                // to null or failed to parse.
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 222, null));
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 222, null));
                } else {
                    try {
                        // Uses the inherited parseEncodedResults, unlike every other method in
                        // this class, which calls parseResults.
                        OperatorsResponse response = parseEncodedResults(responseReader, OperatorsResponse.class);
                        if (response != null && !FAILED.equals(response.status)) {
                            // The operators are written to the cache only after a non-failed parse
                            // and before success is posted; responses with status "failed" and
                            // parse errors leave the cache untouched.
                            OperatorUtils.cacheOperators(mOlaClient.getContext(), response);
                            mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 222, response));
                        } else {
                            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, "", 222, null));
                        }
                    } catch (OlaJsonParseException | IOException ignored) {
                        // Parse and IO errors give the same 600 as a "failed" status and, like it,
                        // skip the cache.
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, "", 222, null));
                        responseReader.close();
                    }
                }
            }
        });
    }



}
