/*
 * Fetches recent transactions, optionally filtered by transaction type, service type and a further
 * type, and caches them in the session. getRecents checks the callback and the access token, adds
 * only the non-empty filters as encoded query parameters, tags the request when a tag is given,
 * and runs it through OlaClient under code 212. A parsed response is first written to the session
 * by saveAll and then posted as success 777. saveAll uses the same filters to choose which cached
 * recents category to clear before it stores the new list, and it then posts a sticky
 * RecentsFetchEvent.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.content.Context;
import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import de.greenrobot.event.EventBus;

import java.io.Reader;
import java.lang.ref.WeakReference;

class RecentsEndPoint extends Endpoint {

    private static final String TAG = RecentsEndPoint.class.getSimpleName();

    private static final String RECENTS_TRANSACTION_ENDPOINT = "/users/recentTransactions";
    private static final String RECENTS_MAX_PARAM = "max";
    private static final String RECENTS_TRANSACTION_TYPE_PARAM = "transactionType";
    private static final String RECENTS_SERVICE_TYPE_PARAM = "serviceType";
    private static final String RECENTS_TYPE_PARAM = "type";

    RecentsEndPoint(OlaClient olaClient) throws IllegalArgumentException{
        if(olaClient == null){
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid." +
                    " Please correct and try again.");
        }
        mOlaClient = olaClient;
    }

    private OlaClient mOlaClient;

    /**
     * max is always sent as a query parameter, including zero or negative values, because it is
     * converted with String.valueOf and has no range check.
     */
    void getRecents(int max, final String transactionType,final String transactiontServiceType, final String txnType,
                    final WeakReference<OlaMoneyCallback> callback, VolleyTag tag)
            throws IllegalArgumentException,IllegalStateException{
        if(callback.get() == null) {
            return;
        }

        if(TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())){
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,"The user is either not logged in or the access token is corrupted. Log the user in again.",212,null));
            return;
        }

        OlaMoneyRequest.Builder requestBuilder = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v4" + RECENTS_TRANSACTION_ENDPOINT)
                .setMethod(0)
                .addEncodedQueryParams(RECENTS_MAX_PARAM,String.valueOf(max))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken());

        // Each filter is optional: a null or empty value leaves its parameter out instead of
        // sending it blank. For example, getRecents(5, "peer", null, "", ...) sends only max=5 and
        // transactionType=peer.
        if(!TextUtils.isEmpty(transactionType)){
            requestBuilder = requestBuilder.addEncodedQueryParams(RECENTS_TRANSACTION_TYPE_PARAM,transactionType);
        }

        if(!TextUtils.isEmpty(transactiontServiceType)){
            requestBuilder = requestBuilder.addEncodedQueryParams(RECENTS_SERVICE_TYPE_PARAM,transactiontServiceType);
        }

        if(!TextUtils.isEmpty(txnType)){
            requestBuilder = requestBuilder.addEncodedQueryParams(RECENTS_TYPE_PARAM,txnType);
        }

        final OlaMoneyRequest request = requestBuilder.build();
        // The tag is set only when one is given; a null tag leaves the request untagged.
        if (tag != null) request.setTag(tag);

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader,t,mOlaClient, 212,callback,request);
            }

            @Override
            public void onResponse(Reader resultReader) {
                RecentsTransactionsResponse response = parseResults(resultReader, RecentsTransactionsResponse.class,mOlaClient, 212,callback);
                if(response != null) {
                    // The cache is updated before the success post is made, so a listener that
                    // reads the session when it is called back sees the new list.
                    saveAll(mOlaClient.getContext(),response,transactionType,transactiontServiceType,txnType);
                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 212,response));
                }
            }
        });

    }

    /**
     * Starts from TYPE_DASHBOARD and picks one RecentsEnum category from the same filters used in
     * the request, removes it, and saves the response into the session. Clearing and saving happen
     * only with a non-null context and a non-null recentTransactions list, but the sticky event at
     * the end is posted in every case.
     */
    private void saveAll(Context context,RecentsTransactionsResponse recentsTransactionsResponse,String transactionType,String transactiontServiceType,String txnType) {
        if (context != null && recentsTransactionsResponse.recentTransactions != null) {
            RecentsEnum toBeRemoved = RecentsEnum.TYPE_DASHBOARD;
            OMSessionInfo sessionInfo = mOlaClient.getSessionInfo();

            if (!TextUtils.isEmpty(transactionType)) {
                // The "peer" and "servicepayment" matches are case-sensitive, while "pg" below
                // ignores case; an empty type or any other value leaves TYPE_DASHBOARD to be
                // cleared.
                if (transactionType.equals("peer")) {
                    toBeRemoved = RecentsEnum.TYPE_P2P;
                } else if (transactionType.equals("servicepayment")) {
                    // A null transactiontServiceType is switched as "", because a switch on a null
                    // String throws NullPointerException. The value is not lowercased, and
                    // unmatched types keep TYPE_DASHBOARD.
                    switch (transactiontServiceType == null ? "" : transactiontServiceType) {
                        case "dth":
                            toBeRemoved = RecentsEnum.TYPE_DTH;
                            break;
                        case "gas":
                            toBeRemoved = RecentsEnum.TYPE_GAS;
                            break;
                        // For mobile and datacard, only an exact "prepaid" third filter picks the
                        // recharge category; null, empty or any other value picks the bill
                        // category, so servicepayment/mobile/"postpaid" clears TYPE_MOBILE_BILL.
                        case "mobile":
                            if ("prepaid".equals(txnType)) {
                                toBeRemoved = RecentsEnum.TYPE_MOBILE_RECHARGE;
                            } else {
                                toBeRemoved = RecentsEnum.TYPE_MOBILE_BILL;
                            }
                            break;
                        case "datacard":
                            if ("prepaid".equals(txnType)) {
                                toBeRemoved = RecentsEnum.TYPE_DATA_CARD_RECHARGE;
                            } else {
                                toBeRemoved = RecentsEnum.TYPE_DATA_CARD_BILL;
                            }
                            break;
                        case "electricity":
                            toBeRemoved = RecentsEnum.TYPE_ELECTRICITY;
                            break;
                        case "metro":
                            toBeRemoved = RecentsEnum.TYPE_METRO;
                            break;
                    }
                } else if (transactionType.equalsIgnoreCase("pg")) {
                    // Here the service type is lowercased before matching, so "UPI" and "upi" both
                    // clear TYPE_ADD_MONEY_UPI.
                    if (!TextUtils.isEmpty(transactiontServiceType))
                    switch (transactiontServiceType.toLowerCase()) {
                        case "payzapp":
                            toBeRemoved = RecentsEnum.TYPE_ADD_MONEY_PAYZAPP;
                            break;
                        case "upi":
                            toBeRemoved = RecentsEnum.TYPE_ADD_MONEY_UPI;
                            break;
                        case "juspay":
                            toBeRemoved = RecentsEnum.TYPE_ADD_MONEY_JUSPAY;
                            break;
                        // Unknown gateways are treated as PayU
                        case "payu":
                        default:
                            toBeRemoved = RecentsEnum.TYPE_ADD_MONEY_PAYU;
                            break;
                    } else {
                        // With pg but no service type, all four add-money categories are cleared:
                        // three here and TYPE_ADD_MONEY_PAYZAPP by the shared removeRecents call
                        // after the branch.
                        toBeRemoved = RecentsEnum.TYPE_ADD_MONEY_PAYZAPP;
                        sessionInfo.removeRecents(RecentsEnum.TYPE_ADD_MONEY_JUSPAY, RecentsEnum.TYPE_ADD_MONEY_UPI, RecentsEnum.TYPE_ADD_MONEY_PAYU);
                    }
                }
            }
            // Exactly one category is removed here, and only then is the response stored.
            sessionInfo.removeRecents(toBeRemoved);
            sessionInfo.saveRecents(recentsTransactionsResponse);
        }
        // Because the event is posted sticky, a subscriber that registers later still receives the
        // latest fetch event; it is posted even when nothing was saved.
        EventBus.getDefault().postSticky(new RecentsFetchEvent());
    }
}
