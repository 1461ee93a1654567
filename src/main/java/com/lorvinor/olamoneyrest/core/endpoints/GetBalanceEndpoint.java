/*
 * Fetches the user's account summary and voucher/cash balance split from the server. It stores the
 * derived figures in the OMSessionInfo singleton and reports the outcome through OlaClient's
 * main-thread posting helpers. Each public path follows the same order: check the callback and
 * login state, build an authorised request, dispatch it asynchronously, parse the reply, update
 * the session, and post success (777) or failure (605 for transport errors or a missing body, 600
 * for parse errors or empty data). The two getBalance overloads differ in how they hold the
 * callback, in when they write the session, and in whether they react to the soft-block state.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.BalanceSplit;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * Holds nothing but the client, so every call reads fresh session data from it and writes its
 * results into OMSessionInfo rather than into this object.
 */
class GetBalanceEndpoint extends Endpoint {

    /**
     * Appended after SERVER_URL and "/v1" by both getBalance overloads.
     */
    private static final String GET_BALANCE_ENDPOINT 
            = "/account/summary";
    /**
     * Used only by getBalanceSplit, with the same "/v1" prefix.
     */
    private static final String GET_BALANCE_SPLIT_ENDPOINT = "/account/getVoucherCashBalanceSplit";
    private static final String TAG = GetBalanceEndpoint.class.getSimpleName();
    private OlaClient mOlaClient;

    /**
     * Rejecting a null client here lets every method below call mOlaClient without its own null
     * check.
     */
    GetBalanceEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you"
                    + " passed while constructing this endpoint was null or invalid. "
                    + "Please correct and try again.");
        }
        this.mOlaClient = olaClient;
    }

    /**
     * Holds the caller only weakly, so a pending request does not keep it alive. Each post
     * re-reads the reference, so a callback collected after dispatch receives null at post time.
     */
    void getBalance(final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {
        // With no referent there is nobody to report to, so no request is sent at all.
        if (wCallback.get() == null) {
            return;
        }

        // Fails with 630 only when both the access token and the encrypted id are empty. Either
        // one alone lets the request go out, and the other header is sent with whatever value it
        // has.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())
                && TextUtils.isEmpty(mOlaClient.getEncryptedId())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in"
                            + " or the access token is corrupted. Log the user in again.",
                            100, null));
            return;
        }
        // Starts empty so the X-Auth-Key header is still added, with an empty value, when there is
        // no encrypted id or encoding throws. Encoding percent-escapes characters such as '+', '/'
        // and '=' before they go into the header.
        String encryID = "";
        try {
            if (mOlaClient.getEncryptedId() != null) {
                encryID = URLEncoder.encode(mOlaClient.getEncryptedId(), "UTF-8");
            }
        } catch (UnsupportedEncodingException ignore) {
        }
        OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_BALANCE_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer" + " "
                        + mOlaClient.getSessionInfo().getAccessToken())
                  .addHeader("X-Auth-Key", encryID)
                .build();
        // A null tag leaves the request untagged.
        if(tag != null) {
            request.setTag(tag);
        }
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable ie)
                    throws IOException {
                // Transport failure gives code 605 with an empty message, then closes the error
                // body if one was supplied.
                mOlaClient.postFailureOnMainThread(wCallback.get(),
                        new OlaResponse(605,
                                "", 100, null));
                OlaLog.d(TAG, "", ie);
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A missing body is reported exactly like a transport failure.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(605,
                                    "", 100, null));
                    return;
                }

                try {
                    Log.e("accounts_Res","cash3");
                    AccountSummary response = parseResults(responseReader, AccountSummary.class);

                    OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
                    // The wallet preference is saved before the balances check, so it survives
                    // even when this call then fails with 600.
                    if (response != null) {
                        if (response.sptBalancePreference != null) {
                            sessionInfo.setWalletPreference(response.sptBalancePreference);
                        }
                    }

                    // An empty or absent balances array fails with 600, and the account summary is
                    // not stored in that case.
                    if (response == null || response.balances == null
                            || response.balances.length <= 0 ) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(600,
                                        "", 100, null));
                        return;
                    }
                    sessionInfo.setAccountSummary(response);

                    // Worked example: cash amount 50, outstanding amount 200, creditLimit 100000,
                    // with credit allowed. The total is 50 + (100000 / 100.0 - 200) = 50 + 800 =
                    // 850. creditLimit is divided by 100 but balance amounts are not.
                    double serviceUsableBalance = 0;
                    for (Balance balance : response.balances) {
                        // Entries without a name cannot be matched to a balance type, so they add
                        // nothing.
                        if (balance == null || balance.name == null) {
                            continue;
                        }
                        String sptBalancePreference = response.sptBalancePreference;
                        if (balance.name.equals(Constants.BalanceTypes.cash.name())) {
                            sessionInfo.setOlaWalletBalance(balance.amount);
                            serviceUsableBalance += balance.amount;
                        } else if ((response.isPPplusUser || (response.userAttributes != null
                                && response.userAttributes.credit.equalsIgnoreCase("accepted")))
                                && balance.name.equals(Constants.BalanceTypes.outstanding.name())
                                && response.userAttributes != null
                                && response.userAttributes.creditLimit > 0) {
                            serviceUsableBalance += ((response.userAttributes.creditLimit / 100.0)
                                    - balance.amount);
                        }
                    }
                    sessionInfo.setServiceUsableBalance(serviceUsableBalance);
                    // Without siuserAttributes the status is reset to none instead of keeping an
                    // earlier value.
                    sessionInfo.setSiStatus(response.siuserAttributes == null ? SiStatusEnum.none : response.siuserAttributes.omSiStatus);
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(
                            777, "", 100, response));

                } catch (OlaJsonParseException | IOException e) {
                    // Parse or read errors give 600 with the exception's message. The reader is
                    // closed only on this path.
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(600,
                                    e.getMessage(), 100, null));
                    responseReader.close();
                    OlaLog.d(TAG, "", e);
                }

            }
        });

    }

    /**
     * Same request as the weak-reference overload, but the callback is held strongly and a Context
     * is required. The context is passed on to the user-config fetch when the soft-block state
     * asks for it.
     */
    void getBalance(final Context context, final OlaMoneyCallback callback) {
        if (callback == null) {
            return;
        }

        // A null context is treated like a logged-out user and fails with 630, so the later
        // getUserConfig call never sees null.
        if ((TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())
                && TextUtils.isEmpty(mOlaClient.getEncryptedId())) || context == null) {
            mOlaClient.postFailureOnMainThread(callback,
                    new OlaResponse(630, "The user is either not logged in"
                            + " or the access token is corrupted. Log the user in again.",
                            100, null));
            return;
        }
        context.getApplicationContext();
        String encryID = "";
        try {
            if (mOlaClient.getEncryptedId() != null) {
                encryID = URLEncoder.encode(mOlaClient.getEncryptedId(), "UTF-8");
            }
        } catch (UnsupportedEncodingException ignore) {

        }

        OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1"
                        + GET_BALANCE_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer" + " "
                        + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", encryID)
                .build();
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable ie)
                    throws IOException {
                mOlaClient.postFailureOnMainThread(callback,
                        new OlaResponse(605,
                                "", 100, null));
                OlaLog.d(TAG, "", ie);
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback,
                            new OlaResponse(605,
                                    "", 100, null));
                    return;
                }
                // Parsing sits in its own try block so that a failure returns before any session
                // field is touched.
                AccountSummary response = null;
                OMSessionInfo sessionInfo = null;
                try {
                    response = parseResults(responseReader, AccountSummary.class);
                    sessionInfo = OMSessionInfo.getInstance();
                } catch (OlaJsonParseException | IOException e) {
                    mOlaClient.postFailureOnMainThread(callback,
                            new OlaResponse(600,
                                    e.getMessage(), 100, null));
                    responseReader.close();
                    OlaLog.d(TAG, "", e);
                    return;
                }
                // Unlike the weak-reference overload, the whole summary is stored whenever parsing
                // produced one. This happens even if balances turn out to be empty and 600 is
                // posted just below.
                if (response != null) {
                    sessionInfo.setAccountSummary(response);
                    Log.e("accounts_Res","cash2");
                    if (response.sptBalancePreference != null) {
                        sessionInfo.setWalletPreference(response.sptBalancePreference);
                    }
                    double serviceUsableBalance = 0;
                    if (response.balances != null) {
                        // The null checks are inline rather than a skip. A null entry falls
                        // through to the else-if branch, which checks balance and name again
                        // before use.
                        for (Balance balance : response.balances) {
                            if (balance != null && balance.name != null
                                    && balance.name.equals(Constants.BalanceTypes.cash.name())) {
                                sessionInfo.setOlaWalletBalance(balance.amount);
                                serviceUsableBalance += balance.amount;
                            } else if ((response.isPPplusUser || (response.userAttributes != null
                                    && response.userAttributes.credit.equalsIgnoreCase(
                                    "accepted")))
                                    && balance != null && balance.name != null
                                    && balance.name.equals(Constants.BalanceTypes.outstanding.name())
                                    && response.userAttributes != null
                                    && response.userAttributes.creditLimit > 0) {
                                serviceUsableBalance += ((response.userAttributes.creditLimit / 100.0)
                                        - balance.amount);
                            }
                        }
                    }
                    sessionInfo.setServiceUsableBalance(serviceUsableBalance);
                    sessionInfo.setSiStatus(response.siuserAttributes == null ? SiStatusEnum.none : response.siuserAttributes.omSiStatus);
                }

                // Checked after the session writes, so session state can change even on this
                // failure path.
                if (response == null || response.balances == null
                        || response.balances.length <= 0) {
                    mOlaClient.postFailureOnMainThread(callback,
                            new OlaResponse(600,
                                    "", 100, null));
                    return;
                }
                // Only a present state other than "none" (case-insensitive) triggers this. When
                // fillSoftBlockConfigIfExists returns false, the user config is requested with
                // handlers that do nothing. The balance success below is posted without waiting
                // for that request.
                if (response.softBlockAttributes != null && response.softBlockAttributes.softBlockState != null && !"none".equalsIgnoreCase(response.softBlockAttributes.softBlockState)) {
                    //check if SoftBlockConfig is getting set
                    if (!sessionInfo.fillSoftBlockConfigIfExists(response)) {
                        mOlaClient.getUserConfig(context, new OlaMoneyCallback() {
                            @Override
                            public void onSuccess(OlaResponse result) {

                            }

                            @Override
                            public void onFailure(OlaResponse result) {

                            }
                        }, null);
                    }
                }

                mOlaClient.postSuccessOnMainThread(callback,
                        new OlaResponse(777,
                                "", 100, response));
            }
        });

    }

    /**
     * Fetches the cash/voucher split, using 723 in place of 100 in every response it creates.
     */
    void getBalanceSplit(final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {
        if (wCallback.get() == null) {
            return;
        }

        // Only the access token is required here. This request sends no X-Auth-Key header.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    723, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_BALANCE_SPLIT_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer" + " " + mOlaClient.getSessionInfo()
                        .getAccessToken())
                .build();
        if(tag != null) {
            request.setTag(tag);
        }
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) {
                // All error handling, including posting to the callback, is left to the base
                // class's parseFailure with code 723 and the original request.
                parseFailure(errorResponseReader, throwable, mOlaClient,
                        723, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Uses the base-class parseResults overload that takes the client, code and
                // callback. Only a non-null result leads to the session writes and success post
                // below.
                BalanceSplit response = parseResults(responseReader, BalanceSplit.class,
                        mOlaClient, 723, wCallback);

                if (response != null) {
                    OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
                    // Amounts are divided by 100.0f, so 12345 becomes 123.45. The cash figure is
                    // written as both the cash balance and the wallet balance, overwriting any
                    // wallet balance set by getBalance.
                    sessionInfo.setCashBalance(response.cashBalance / 100.0f);
                    sessionInfo.setOlaWalletBalance(response.cashBalance / 100.0f);
                    sessionInfo.setCashBalanceText(response.cashBalanceText);
                    sessionInfo.setVoucherBalance(response.voucherBalance / 100.0f);
                    sessionInfo.setVoucherBalanceText(response.voucherBalanceText);
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(
                            777, "",
                            723, response));
                }
            }
        });
    }


}
