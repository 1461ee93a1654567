/*
 * Fetches the PayU payment options of a bill from the server and hands each result to an
 * OlaMoneyCallback on the main thread. Each load method first checks its inputs and the session's
 * access token, and posts a failure at once when one is missing. Otherwise it builds a GET request
 * with a Bearer header and sends it through OlaClient.makeAsyncServerCall. The anonymous
 * OlaHttpCallback passes error bodies to parseFailure and success bodies to parseResults, both
 * tagged with the method's call id. A success with code 777 is posted only when parsing gave a
 * non-null result; the only shared state is the OlaClient given at construction.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The PayU payment options of a bill: the user's saved cards (106, a list of Card), the
 * netbanking banks (108, bank name to bank code) and the lookup of a card's first six digits
 * (670, a Card with its type and brand).
 */
class PaymentOptionsEndpoint extends Endpoint {

    private static final String SAVED_CARDS_ENDPOINT = "/payuint/savedCards";
    private static final String NETBANKING_ENDPOINT = "/payuint/netbankingDetails";
    private static final String CARD_DETAILS_ENDPOINT = "/payuint/cardDetails";
    private static final String USER_CARDS = "user_cards";

    /**
     * Used by every method and callback here: it supplies the session's access token, sends the
     * request and posts results to the main thread.
     */
    private OlaClient mOlaClient;

    /**
     * Rejecting null here means the load methods and their callbacks never need their own check on
     * mOlaClient.
     */
    PaymentOptionsEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid." +
                    " Please correct and try again.");
        }
        mOlaClient = olaClient;
    }

    /**
     * The answer holds the cards under "user_cards", keyed by card token.
     */
    void loadSavedCards(GetBillResponse bill, final WeakReference<OlaMoneyCallback> wCallback) {
        // The bill is checked before the token, so a null bill with no session reports 625, not
        // the not-logged-in 630.
        if (bill == null) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625, "", 106, null));
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 106, null));
            return;
        }

        // An empty userCredentialKey or getUserCardHash is still sent as an empty value, so both
        // query keys are always present.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + SAVED_CARDS_ENDPOINT)
                .setMethod(OlaMoneyRequest.GET)
                .addEncodedQueryParams("userCredentialKey", TextUtils.isEmpty(bill.userCredentialKey) ? "" : bill.userCredentialKey)
                .addEncodedQueryParams("hash", TextUtils.isEmpty(bill.getUserCardHash) ? "" : bill.getUserCardHash)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                // The error reader can be null when the failure has no body, so the Throwable is
                // passed too, along with the request and call id 106.
                parseFailure(errorResponseReader, t, mOlaClient, 106, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // A null result posts nothing from here, so only one of parseResults or this block
                // can report to the callback.
                JsonObject response = parseResults(responseReader, JsonObject.class, mOlaClient, 106, wCallback);
                if (response != null) {
                    ArrayList<Card> cards = new ArrayList<>();
                    // A missing or non-object user_cards still posts success with an empty list.
                    // For {"user_cards":{"tokA":{...},"tokB":{...}}} two Cards are added in the
                    // object's order, and the token keys are dropped.
                    if (response.has(USER_CARDS) && response.get(USER_CARDS).isJsonObject()) {
                        Gson gson = new Gson();
                        for (Map.Entry<String, JsonElement> entry : response.getAsJsonObject(USER_CARDS).entrySet()) {
                            cards.add(gson.fromJson(entry.getValue(), Card.class));
                        }
                    }
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 106, cards));
                }
            }
        });
    }

    /**
     * The answer is one object of bank name to bank code, kept in the server's order.
     */
    void loadNetbankingDetails(GetBillResponse bill, final WeakReference<OlaMoneyCallback> wCallback) {
        // No query parameters are sent, so the token is the only precondition.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 108, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + NETBANKING_ENDPOINT)
                .setMethod(OlaMoneyRequest.GET)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 108, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                JsonObject response = parseResults(responseReader, JsonObject.class, mOlaClient, 108, wCallback);
                if (response != null) {
                    // The whole response object is read as the map, with no wrapper key. For
                    // example {"Bank A":"A1","Bank B":"B1"} gives two entries, with Bank A first.
                    Map<String, String> banks = new Gson().fromJson(response,
                            new TypeToken<LinkedHashMap<String, String>>() {}.getType());
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 108, banks));
                }
            }
        });
    }

    /**
     * Sends the card's first six digits with the bill's domesticCardCheckHash; the answer is one Card.
     */
    void loadCardDetails(String cardBin, GetBillResponse bill, final WeakReference<OlaMoneyCallback> wCallback) {
        // Same order as loadSavedCards, bill first and then token; cardBin itself is sent as
        // given.
        if (bill == null) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625, "", 670, null));
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 670, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + CARD_DETAILS_ENDPOINT)
                .setMethod(OlaMoneyRequest.GET)
                .addEncodedQueryParams("cardBin", cardBin)
                .addEncodedQueryParams("hash", TextUtils.isEmpty(bill.domesticCardCheckHash) ? "" : bill.domesticCardCheckHash)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 670, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The body is parsed straight into a Card, while the other two calls go through a
                // JsonObject first.
                Card card = parseResults(responseReader, Card.class, mOlaClient, 670, wCallback);
                if (card != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 670, card));
                }
            }
        });
    }
}
