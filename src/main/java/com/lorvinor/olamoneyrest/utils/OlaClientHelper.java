/*
 * Guards calls on OlaClient for balance, KYC details and user config. Each method sends its
 * request only when a Context is supplied and OMSessionInfo reports an India sign-up. Otherwise it
 * returns without calling OlaClient, so the callback is never invoked and callers must not wait on
 * it. The plain getBalance overloads pass only the callback, with an optional VolleyTag. The
 * Strong and config methods also forward the context to OlaClient.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.VolleyTag;

public class OlaClientHelper {

    public static void getBalance(final OlaClient olaClient, final Context context, final OlaMoneyCallback callbackOlaMoneyCallback){
        // The null check comes first, so OMSessionInfo is consulted only when a context exists;
        // the context itself is not forwarded by this overload.
        if(context == null || !OMSessionInfo.getInstance().isSignedUpFromIndia()){
            return;
        }
        olaClient.getBalance(callbackOlaMoneyCallback);
    }

    /**
     * Same gate as above, but the VolleyTag is passed through so the request can be tracked by
     * that tag.
     */
    public static void getBalance(final OlaClient olaClient, final Context context, final OlaMoneyCallback callbackOlaMoneyCallback, final VolleyTag tag){
        if(context == null || !OMSessionInfo.getInstance().isSignedUpFromIndia()){
            return;
        }
        olaClient.getBalance(callbackOlaMoneyCallback, tag);
    }

    /**
     * Unlike getBalance, this variant hands the context to OlaClient, so the guard protects that
     * call from a null argument.
     */
    public static void getBalanceStrong(final OlaClient olaClient, final Context context, final OlaMoneyCallback callbackOlaMoneyCallback){
        if(context == null || !OMSessionInfo.getInstance().isSignedUpFromIndia())
        {
            return;
        }
        olaClient.getBalanceStrong(context, callbackOlaMoneyCallback);
    }

    public static void getKycDetailsStrong(final OlaClient olaClient, final Context context, final OlaMoneyCallback callbackOlaMoneyCallback){
        if(context == null || !OMSessionInfo.getInstance().isSignedUpFromIndia())
        {
            return;
        }
        olaClient.getKycDetailsStrong(context, callbackOlaMoneyCallback);
    }

    public static void getUserConfig(final OlaClient olaClient, final Context context, final OlaMoneyCallback olaMoneyCallback, VolleyTag tag){
        if(context == null || !OMSessionInfo.getInstance().isSignedUpFromIndia())
        {
            return;
        }
        olaClient.getUserConfig(context, olaMoneyCallback, tag);
    }

    public static void getUserConfigApi(final OlaClient olaClient, final Context context, final OlaMoneyCallback olaMoneyCallback){
        if(context == null || !OMSessionInfo.getInstance().isSignedUpFromIndia())
        {
            return;
        }
        olaClient.getUserConfigApi(context, olaMoneyCallback);
    }

}
