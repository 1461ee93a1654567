/*
 * Fetches the logged-in user's profile and delivers it to a weakly held callback under code 751.
 * getProfile rejects a collected callback or a missing access token, then sends an authorized
 * request through OlaClient, with transport failures handled by Endpoint's parseFailure. When a
 * parsed response has a profile, its name, email and mobile are passed to OlaClient.call with
 * action 13 before the success post. A response without a profile is reported as failure 600.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.ProfileResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class ProfileEndpoint extends Endpoint{

    private static final String GET_PROFILE_ENDPOINT = "/users/profile";

    private OlaClient mOlaClient;

    ProfileEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid." +
                    " Please correct and try again.");
        }

        mOlaClient = olaClient;
    }

    /**
     * Method to get the user's profile
     */
    void getProfile(final WeakReference<OlaMoneyCallback> wCallback) {
        // Returns without sending anything when the callback's referent has been collected.
        if (wCallback.get() == null) {
            return;
        }

        if(TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())){
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",751,null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + GET_PROFILE_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader,t,mOlaClient, 751,wCallback,request);
            }

            @Override
            public void onResponse(Reader resultReader) {
                // When parseResults returns null nothing more is posted from this method; only a
                // non-null response is examined further.
                ProfileResponse response = parseResults(resultReader, ProfileResponse.class,mOlaClient, 751,wCallback);

                if(response != null) {
                    if (response.profile != null) {
                        // A fresh map is built for each response, and the client call with these
                        // fields happens before the callback is told of success.
                        Map<String,Object> data = new HashMap<>();
                        data.put("name",response.profile.name);
                        data.put("email",response.profile.email);
                        data.put("mobile",response.profile.mobile);
                        mOlaClient.call(13,data,null);

                        mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "",751, response));
                    } else {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600, "",751,null));
                    }
                }
            }
        });
    }

}
