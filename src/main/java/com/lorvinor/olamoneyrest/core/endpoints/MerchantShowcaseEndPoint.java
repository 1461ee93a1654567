/*
 * Fetches partner icon data sized for the device. The caller's Android density constant is mapped
 * to a quoted bucket name, wrapped as a small JSON body and posted under the "/v2" path with the
 * session token. The parsed MerchantPartnerIconResponse then goes to a weakly held callback.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.MerchantPartnerIconResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;

class MerchantShowcaseEndPoint extends Endpoint {

  private static final String GET_PARTNER_ENDPOINT = "/app/partners";

  /**
   * The values include their own double quotes so they can be spliced straight into the hand-built
   * JSON body.
   */
  private static final String DENSITY_XXXHDPI = "\"xxxhdpi\"";
  private static final String DENSITY_XXHDPI = "\"xxhdpi\"";
  private static final String DENSITY_XHDPI = "\"xhdpi\"";
  private static final String DENSITY_HDPI = "\"hdpi\"";
  private static final String DENSITY_MDPI = "\"mdpi\"";

  private OlaClient mOlaClient;

  /**
   * Rejects a null client up front, so the method never needs to check mOlaClient itself.
   */
  MerchantShowcaseEndPoint(OlaClient olaClient) throws IllegalArgumentException {
    if (olaClient == null) {
      throw new IllegalArgumentException(
        "One or more fields that you passed while constructing this "
          + "endpoint was null or invalid. Please correct and try again."
      );
    }

    mOlaClient = olaClient;
  }

  /**
   * wCallback must be non-null; if its target is gone no request is made, and a missing token
   * fails with 630 under request code 747.
   */
  void getPartnerInformation(int density, final WeakReference<OlaMoneyCallback> wCallback) {
    if (wCallback.get() == null) {
      return;
    }

    if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
      mOlaClient.postFailureOnMainThread(
        wCallback.get(),
        new OlaResponse(
          630,
          "The user is either not logged in or the access token is corrupted. Log the user in again.",
          747,
          null));
      return;
    }

    // For example density 320 (DENSITY_XHIGH) yields the body {"type":"xhdpi"}.
    String densityBody = "{\"type\":" + getDensityString(density) + "}";
    final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
      .setUrl(SERVER_URL + "/v2" + GET_PARTNER_ENDPOINT)
      .setMethod(1)
      .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
      .addPostBody(densityBody)
      .build();

    mOlaClient.makeAsyncServerCall(
      request,
      new OlaHttpCallback() {
        @Override
        public void onResponse(Reader responseReader) {
          MerchantPartnerIconResponse merchantPartnerIconResponse = parseResults(
            responseReader,
            MerchantPartnerIconResponse.class,
            mOlaClient,
            747,
            wCallback);
          // Only a parsed response is posted; a null result from parseResults ends the handler
          // here.
          if (merchantPartnerIconResponse != null) {
            mOlaClient.postSuccessOnMainThread(
              wCallback.get(),
              new OlaResponse(777,
                "", 747, merchantPartnerIconResponse));
          }
        }

        @Override
        public void onFailure(Reader errorResponseReader, Throwable t) {
          parseFailure(errorResponseReader, t, mOlaClient, 747, wCallback,
            request);
        }
      });
  }

  /**
   * Only four constants are matched; every other value, such as 480 (DENSITY_XXHIGH) or 120
   * (DENSITY_LOW), falls through to "xxhdpi".
   */
  private String getDensityString(int density) {
    switch (density) {
      case DisplayMetrics.DENSITY_MEDIUM:
        return DENSITY_MDPI;
      case DisplayMetrics.DENSITY_HIGH:
        return DENSITY_HDPI;
      case DisplayMetrics.DENSITY_XHIGH:
        return DENSITY_XHDPI;
      case DisplayMetrics.DENSITY_XXXHIGH:
        return DENSITY_XXXHDPI;
    }
    return DENSITY_XXHDPI;
  }
}
