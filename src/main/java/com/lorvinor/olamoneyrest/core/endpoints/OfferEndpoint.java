/*
 * Fetches a page of offers from the server for the logged-in session and reports the outcome
 * through a weakly held callback. getOffers first checks the session's access token. It then fills
 * an OfferRequest, applying defaults and leaving out empty fields, serializes it into a POST body
 * and sends it with a bearer header through the shared client's async call. The anonymous
 * OlaHttpCallback passes transport failures to Endpoint.parseFailure. It posts a parsed Offer on
 * the main thread as a failure when its status is "error" or "failed", and as a success otherwise.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.request.OfferRequest;
import com.lorvinor.olamoneyrest.models.responses.Offer;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Endpoint used to query for Offers.
 */
class OfferEndpoint extends Endpoint {

    /**
     * Appended after SERVER_URL and "/v1" to form the full request URL.
     */
    private static final String GET_OFFERS_ENDPOINT = "/offers/fetch";

    /**
     * Supplies the session token, the async transport and main-thread delivery; assigned once in
     * the constructor and never null afterwards.
     */
    private OlaClient mOlaClient;

    /**
     * Rejecting a null client here lets getOffers dereference mOlaClient without further checks.
     */
    OfferEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        } else {
            mOlaClient = olaClient;
        }
    }

    /**
     * Page number and size are sent as strings, so 2 and 20 go out as "2" and "20".
     */
    void getOffers(final int pageNumber, final int pageSize, String transactionType,
                   String servicePaymentType, String operator,
                   double lat, double lon,
                   String offerType,
                   final WeakReference<OlaMoneyCallback> callback) {

        // With no callback there is nowhere to report a result, so no request is sent at all.
        if (callback == null) {
            return;
        }

        // An empty or null token fails fast on the main thread without any network call.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 749, null));
            return;
        }

        OfferRequest offerRequest = new OfferRequest();
        offerRequest.pageNumber = String.valueOf(pageNumber);
        offerRequest.pageSize = String.valueOf(pageSize);
        offerRequest.offerType = offerType;
        // A null or empty transaction type becomes "debit"; an empty service payment type or
        // operator is simply left unset on the request.
        offerRequest.transactionType = TextUtils.isEmpty(transactionType) ? "debit" : transactionType;
        if (!TextUtils.isEmpty(servicePaymentType)) {
            offerRequest.servicePaymentType = servicePaymentType;
        }
        if (!TextUtils.isEmpty(operator)) {
            offerRequest.operator = operator;
        }
        // Location is omitted only when both coordinates equal Double.MIN_VALUE; lat 12.9 with lon
        // Double.MIN_VALUE still sends both values as strings.
        if (lat != Double.MIN_VALUE || lon != Double.MIN_VALUE) {
            OfferRequest.LocationRequest locationRequest = offerRequest.new LocationRequest();
            locationRequest.lat = String.valueOf(lat);
            locationRequest.lon = String.valueOf(lon);
            offerRequest.location = locationRequest;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_OFFERS_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addPostBody(parseObject(offerRequest, OfferRequest.class))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) {
                Endpoint.parseFailure(errorResponseReader, throwable, mOlaClient, 749, callback, request);
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A null result ends the handler here, so this method posts neither success nor
                // failure for it.
                Offer offer = parseResults(responseReader, Offer.class, mOlaClient, 750, callback);
                if (offer == null) {
                    return;
                }
                // A response that parsed successfully can still be a failure by its status; any
                // other status, including null, is posted as success carrying the offer.
                if ("error".equals(offer.status) || "failed".equals(offer.status)) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(750, "", 749, null));
                } else {
                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 749, offer));
                }
            }
        });
    }
}
