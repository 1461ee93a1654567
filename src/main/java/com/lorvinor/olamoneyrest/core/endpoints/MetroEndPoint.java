/*
 * Requests a metro card recharge. requestMetroCardRecharge builds a JSON body with org.json, with
 * type fixed to "metro", and posts it to the "/v3" recharge path with the session token. It then
 * reports to the caller's weak callback by checking the response status against "FAILED".
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.MetroRechargeResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.Reader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class MetroEndPoint extends Endpoint {

  private static final String TAG = "MetroEndPoint";

  /**
   * Appended to SERVER_URL after the "/v3" version segment.
   */
  private static final String RECHARGE_METRO_CARD_ENDPOINT =
    "/servicePayments/recharge/metro";

  private static final String FAILED = "FAILED";
  private static final String TYPE_METRO = "metro";

  private static final String CARD_NUMBER_BODY_PARAM = "cardNumber";
  private static final String RECHARGE_AMOUNT_BODY_PARAM = "amount";
  private static final String TYPE_BODY_PARAM = "type";
  private static final String SUBTYPE_BODY_PARAM = "subType";
  private static final String COUPON_CODE_BODY_PARAM = "couponCode";

  private OlaClient mOlaClient;

  /**
   * Rejects a null client up front, so the method never needs to check mOlaClient itself.
   */
  MetroEndPoint(OlaClient olaClient) throws IllegalArgumentException {
    if (olaClient == null) {
      throw new IllegalArgumentException("One or more fields that you passed while constructing this"
        + " endpoint was null or invalid. Please correct and try again.");
    }
    mOlaClient = olaClient;
  }

  void requestMetroCardRecharge(String cardNumber, final int amount, String couponCode,
                                String subType, final WeakReference<OlaMoneyCallback> callback) {
    // Only a null reference is filtered here; a reference whose target is gone still goes on to
    // make the call.
    if (callback == null) {
      return;
    }

    // A missing token fails at once with code 630 under request code 748, without building or
    // sending the body.
    if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
      mOlaClient.postFailureOnMainThread(
        callback.get(),
        new OlaResponse(
          630,
          "The user is either not logged in or the access token is corrupted. Log the user in again.",
          748,
          null));
      return;
    }

    // Fields are added in a fixed order; a null couponCode or subType removes that key, because
    // org.json's put with a null value drops the mapping.
    JSONObject rechargeRequest = new JSONObject();
    try {
      rechargeRequest.put(CARD_NUMBER_BODY_PARAM, cardNumber);
      rechargeRequest.put(RECHARGE_AMOUNT_BODY_PARAM, amount);
      rechargeRequest.put(TYPE_BODY_PARAM, TYPE_METRO);
      rechargeRequest.put(SUBTYPE_BODY_PARAM, subType);
      rechargeRequest.put(COUPON_CODE_BODY_PARAM, couponCode);
    } catch (JSONException e) {
      OlaLog.e(TAG, e.getMessage());
    }

    final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
      .setUrl(SERVER_URL + "/v3" + RECHARGE_METRO_CARD_ENDPOINT)
      .setMethod(1)
      .addPostBody(rechargeRequest.toString())
      .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
      .build();

    mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
      @Override
      public void onResponse(Reader responseReader) {
        MetroRechargeResponse metroRechargeResponse = parseResults(responseReader,
          MetroRechargeResponse.class,
          mOlaClient,
          748, callback);
        if (metroRechargeResponse != null) {

          // Anything other than the exact "FAILED" status, including a null status, is treated as
          // success; the amount is echoed as the message, e.g. 250 becomes "250".
          if (!FAILED.equals(metroRechargeResponse.status)) {
            mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse
              (777,
                String.valueOf(amount),
                748,
                metroRechargeResponse));
          } else {
            // The failure payload is the server's message string, not the whole response object as
            // on the success path.
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse
              (600,
                String.valueOf(amount),
                748,
                metroRechargeResponse.message));
          }
        }
      }

      @Override
      public void onFailure(Reader errorResponseReader, Throwable t) {
        parseFailure(errorResponseReader, t, mOlaClient, 748,
          callback, request);
      }
    });
  }

}
