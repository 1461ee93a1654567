/*
 * Holds the shared URL configuration and JSON parsing used by the endpoint subclasses, and turns
 * Volley results into OlaResponse objects posted to a callback. The static URL fields start from a
 * default host and are computed once at class load. setBaseUrl rebuilds them, and subclasses read
 * them when they build each request. Successful bodies go through parseResults, which closes the
 * reader and posts 605 for a null reader or 600 for an empty or malformed body. Failed requests go
 * through parseFailure, which maps connectivity, timeout and HTTP status cases to a single failure
 * post plus an api_failed analytics event.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

public abstract class Endpoint {
    protected static final String SERVICE_INSURANCE_DASHBOARD = "/fullkyc/insurance/dashboard";
    protected static final String SERVICE_OLAMONEY = "/olamoney";
    protected static final String AUTHORIZATION_HEADER = "Authorization";
    protected static final String USER_ID_HEADER = "X-Auth-Key";
    protected final static String BEARER = "Bearer ";
    protected static final String V1 = "/v1";
    protected static final String V3 = "/v3";
    protected static final String V4 = "/v4";
    protected static final String V5 = "/v5";
    protected static final String BENEFICARY_INTERMEDIATE_REF = "beneficiary_intermediate_ref";
    protected static final String OtherFlowAttr = "otherFlowAttr";
    public static final String V2 = "/v2";
    private static final String PRE_PROD_BASE_URL = "https://preprod.corp.company.example";
    private static final String SANDBOX_BASE_URL = "http://sandbox.wallet.example";
    /**
     * Default host. The derived URLs below are concatenated from it once, in declaration order,
     * when the class loads, and change afterwards only through setBaseUrl.
     */
    public static String BASE_URL = "https://ofs.company.example";
    protected static String SERVER_URL = BASE_URL + SERVICE_OLAMONEY;
    public static String ORCHESTRATION_URL = BASE_URL + "/orchestrationService";
    protected static String STARK_SERVER_URL = BASE_URL + "/stark-consumer";
    protected static String SERVICE_PAYMENTS_URL = BASE_URL + "/servicepayments";
    protected static String CARDS_SERVER_URL = BASE_URL + "/wallet-card-service";
    public static String KYC_SERVER_URL = BASE_URL + "/kycservice";
    protected static String POSTPAID_SERVER_URL = BASE_URL + "/postpaid";

    /**
     * Rebuilt by setBaseUrl, like FEEDBACK_SERVER_URL and INSURANCE_URL.
     */
    protected static String REMIT_SERVICE_URL = BASE_URL + SERVICE_OLAMONEY;
    private final static String REMIT_CONTEXT_PATH = "/remitservice";
    private final static String SERVICE_ORCHESTRATION = "/orchestrationService";
    private final static String SERVICE_PUBLIC_CONNECT_ENDPOINT = "/connectservice/v1/connect/public/event";
    private final static String SERVICE_STARK = "/stark-consumer";
    private final static String SERVICE_POSTPAID = "/postpaid";
    private final static String SERVICE_CONNECT_ENDPOINT = "/connectservice/v1/connect/event";
    private final static String SERVICE_EC_ENDPOINT = "/wallet-card-service";
    private final static String SERVICE_SERVICE_PAYMENTS = "/servicepayments";
    private final static String SERVICE_KYC = "/kycservice";
    private final static String FEEDBACK_CONTEXT_PATH = "/userfeedback";

    protected static String FEEDBACK_SERVER_URL = BASE_URL + FEEDBACK_CONTEXT_PATH;
    private static final String BASE_CAPI_STAGE = "http://stg-consumer-proxyapi.company-dev.example";
    private static final String BASE_CAPI_PROD = "https://apps.company.example";
    /**
     * Chosen once at class load from the session's debuggable flag, so OMSessionInfo must be
     * usable when this class is first loaded. Because it is final, setBaseUrl does not change it.
     */
    protected static final String BASE_CAPI_URL = OMSessionInfo.getInstance().isDebuggable() ? BASE_CAPI_STAGE : BASE_CAPI_PROD;


    protected static String CONNECT_URL = BASE_URL + SERVICE_CONNECT_ENDPOINT;
    protected static String PUBLIC_CONNECT_URL = BASE_URL + SERVICE_PUBLIC_CONNECT_ENDPOINT;
    public static String INSURANCE_URL = BASE_URL.replace("http:", "https:") + SERVICE_INSURANCE_DASHBOARD;

    /**
     * Rebuilds BASE_URL and every service URL from the given host.
     */
    public static void setBaseUrl(String url) {
        // Requests built before this call keep the old host, because their URLs were concatenated
        // from the earlier values.
        BASE_URL = url;
        SERVER_URL = url + SERVICE_OLAMONEY;
        REMIT_SERVICE_URL = url + SERVICE_OLAMONEY;
        FEEDBACK_SERVER_URL = url + FEEDBACK_CONTEXT_PATH;
        INSURANCE_URL = url.replace("http:", "https:") + SERVICE_INSURANCE_DASHBOARD;
        // Reads the SERVER_URL assigned four lines up, so it must stay after that assignment;
        // placed earlier, the config URL would keep the old host.
        ConfigEndpoint.GET_USER_CONFIG_BASEURL = SERVER_URL + "/v4";
        ORCHESTRATION_URL = url + SERVICE_ORCHESTRATION;
        STARK_SERVER_URL = url + SERVICE_STARK;
        SERVICE_PAYMENTS_URL = url + SERVICE_SERVICE_PAYMENTS;
        CARDS_SERVER_URL = url + SERVICE_EC_ENDPOINT;
        KYC_SERVER_URL = url + SERVICE_KYC;
        POSTPAID_SERVER_URL = url + SERVICE_POSTPAID;
        CONNECT_URL = url + SERVICE_CONNECT_ENDPOINT;
        PUBLIC_CONNECT_URL = url + SERVICE_PUBLIC_CONNECT_ENDPOINT;
    }

    /**
     * Deserializes the whole reader into classType with a fresh Gson. The reader is closed on
     * success and on a JSON error, so callers must not read it again. Gson returns null for an
     * empty body, and this method passes that null through. Syntax and I/O errors raised inside
     * Gson are wrapped in OlaJsonParseException.
     */
    public static <T> T parseResults(Reader reader, Class<T> classType) throws IOException, OlaJsonParseException {
        T results;
        try {
            results = new Gson().fromJson(reader, classType);
        } catch (JsonSyntaxException | JsonIOException e) {
            reader.close();
            throw new OlaJsonParseException(e);
        }
        reader.close();
        return results;
    }

    /**
     * Reads every line and joins them with no separator, so the body's line breaks are dropped
     * before Gson parses it. Read errors are wrapped in OlaJsonParseException along with JSON
     * errors, and the reader is closed on both paths.
     */
    protected static <T> T parseEncodedResults(Reader reader, Class<T> classType) throws IOException, OlaJsonParseException {
        T results;
        try {
            BufferedReader br = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String base64EncodedString = sb.toString();
            String jsonString = new String(base64EncodedString.getBytes(), "UTF-8");
            results = new Gson().fromJson(jsonString, classType);
        } catch (JsonSyntaxException | JsonIOException | IOException e) {
            reader.close();
            throw new OlaJsonParseException(e);
        }
        reader.close();
        return results;
    }

    /**
     * Passing clazz as the declared type makes Gson write the fields of that class rather than
     * those of the object's runtime subclass.
     */
    protected String parseObject(Object object, Class clazz) {
        return new Gson().toJson(object, clazz);
    }

    /**
     * Returns the parsed object, or null after a failure has already been posted, so a caller that
     * gets null must not post again. A null reader gives 605, and an empty body (null result)
     * gives 600 with an empty message. Malformed JSON gives 600 with "Response parsing failed". A
     * null or cleared callback reference is passed on as null.
     */
    public <T> T parseResults(Reader reader, Class<T> aClass, OlaClient client, int which, WeakReference<OlaMoneyCallback> callback) {
        T result = null;
        if (reader == null) {
            client.postFailureOnMainThread(callback == null ? null : callback.get(),
                    new OlaResponse(605, "", which, null));
        } else {
            try {
                result = parseResults(reader, aClass);
                if (result == null) {
                    client.postFailureOnMainThread(callback == null ? null : callback.get(),
                            new OlaResponse(600, "", which, null));
                }
            } catch (OlaJsonParseException | IOException e) {
                client.postFailureOnMainThread(callback == null ? null : callback.get(),
                        new OlaResponse(600, "Response parsing failed", which, null));
            }
        }
        return result;
    }

    /**
     * Uses ErrorResponse as the error type, so a 4xx body reaches the callback only when it has
     * both a message and an errorCode.
     */
    protected static void parseFailure(Reader reader, Throwable throwable, OlaClient client, int which, WeakReference<OlaMoneyCallback> callback, OlaMoneyRequest olaMoneyRequest) {
        parseFailure(reader, throwable, client, which, callback, ErrorResponse.class, olaMoneyRequest);
    }

    /**
     * Posts one failure per call and records an api_failed event with the request URL. The URL is
     * read on every path, but only the 401 branch guards that step against errors. Offline errors
     * give 637 or 630, timeouts give 640, and everything else goes by HTTP status. For example, a
     * 404 whose body is {"message":"m","errorCode":"E"} posts 605 with message m and the
     * ErrorResponse. The same status with no errorCode falls through to the generic 605 below.
     */
    protected static void parseFailure(Reader reader, Throwable throwable, OlaClient client, int which, WeakReference<OlaMoneyCallback> callback, Class errorType, OlaMoneyRequest request) {
        boolean shouldNotifyClient = true;
        // Stays -1 when the throwable is not a VolleyError or has no network response, which leads
        // to the generic message below.
        int statusCode = -1;
        if (throwable instanceof NoConnectionError) {
            // Device connectivity decides between the "check your internet" message (637) and a
            // generic 630.
            if (!Utils.hasDataConnectivity(client.getContext())) {
                EventTagger.tagApiFailiure("api_failed", request.getUrl().toString(), "Please check your internet connection and try again", client.getContext(),
                        OlaMoneyActivity.TAG);
                client.postFailureOnMainThread(callback == null ? null : callback.get(),
                        new OlaResponse(637, "Please check your internet connection and try again", which, null));
            } else {
                EventTagger.tagApiFailiure("api_failed", request.getUrl().toString(), "something went wrong", client.getContext(),
                        OlaMoneyActivity.TAG);
                client.postFailureOnMainThread(callback == null ? null : callback.get(),
                        new OlaResponse(630, "something went wrong", which, null));
            }

        } else if (throwable instanceof TimeoutError) {
            EventTagger.tagApiFailiure("api_failed", request.getUrl().toString(), "Request timed out", client.getContext(),
                    OlaMoneyActivity.TAG);
            client.postFailureOnMainThread(callback == null ? null : callback.get(),
                    new OlaResponse(640, "Request timed out", which, null));
        } else {
            if (throwable instanceof VolleyError && ((VolleyError) throwable).networkResponse != null)
                statusCode = ((VolleyError) throwable).networkResponse.statusCode;

            if (statusCode == 401) {
                // A 401 is reported as a generic 630 without reading the body. Any exception
                // thrown while tagging is swallowed, so the post below still happens.
                try {
                    EventTagger.tagApiFailiure("api_failed", request.getUrl().toString(), "UnAuthorized", client.getContext(),
                            OlaMoneyActivity.TAG);
                } catch (Exception e) {
                }
                client.postFailureOnMainThread(callback == null ? null : callback.get(),
                        new OlaResponse(630, "Something went wrong", which, null));
            } else if (statusCode >= 400 && statusCode < 500 && reader != null) {
                // Only 4xx responses with a body are parsed here, and parseResults closes the
                // reader. A parse error or an unusable body clears shouldNotifyClient, so the
                // generic branch reports instead.
                try {
                    if (errorType == ErrorResponse.class) {

                        ErrorResponse errorResponse = parseResults(reader, ErrorResponse.class);
                        if (errorResponse != null) {
                            EventTagger.tagApiFailiure("api_failed", request.getUrl().toString(), errorResponse.message, client.getContext(),
                                    OlaMoneyActivity.TAG);
                            // Both fields must be non-empty for the server's message to reach the
                            // user. A body with only one of them is treated like an unparsed body
                            // and falls back to the generic message.
                            if (!TextUtils.isEmpty(errorResponse.message) && !TextUtils.isEmpty(errorResponse.errorCode)) {
                                client.postFailureOnMainThread(callback == null ? null : callback.get(),
                                        new OlaResponse(605, errorResponse.message, which, errorResponse));
                            } else {
                                shouldNotifyClient = false;
                            }
                        } else {
                            EventTagger.tagApiFailiure("api_failed", request.getUrl().toString(), "Error response is null with code: HTTP_BAD_REQUEST", client.getContext(),
                                    OlaMoneyActivity.TAG);
                            shouldNotifyClient = false;
                        }
                    } else {

                        // For a custom errorType, any non-null parsed object is delivered as the
                        // payload with an empty message. Its toString() is what gets tagged.
                        Object errorResponse = parseResults(reader, errorType);
                        if (errorResponse != null) {
                            EventTagger.tagApiFailiure("api_failed", request.getUrl().toString(), errorResponse.toString(), client.getContext(),
                                    OlaMoneyActivity.TAG);
                            Log.e("errors_sheet", "else");
                            client.postFailureOnMainThread(callback == null ? null : callback.get(),
                                    new OlaResponse(605, "", which, errorResponse));
                        } else {
                            shouldNotifyClient = false;
                        }
                    }
                } catch (OlaJsonParseException | IOException e) {
                    shouldNotifyClient = false;
                }
            } else {
                shouldNotifyClient = false;
            }
        }
        // No specific failure was delivered above, so fall back to a generic one
        if (!shouldNotifyClient) {
            // 503 and 504 get their own messages. 500 and every other status, including -1 and 4xx
            // bodies that did not parse, get "Something went wrong". All of them use code 605.
            if (statusCode == 503) {
                client.postFailureOnMainThread(callback == null ? null : callback.get(),
                        new OlaResponse(605, "Oops! The requested service is temporarily unavailable due to maintenance.", which, null));
            } else if (statusCode == 504) {
                client.postFailureOnMainThread(callback == null ? null : callback.get(),
                        new OlaResponse(605, "Oops! It seems that the request took too long to complete.", which, null));
            } else if (statusCode == 500) {
                client.postFailureOnMainThread(callback == null ? null : callback.get(),
                        new OlaResponse(605, "Something went wrong", which, null));
            } else {
                client.postFailureOnMainThread(callback == null ? null : callback.get(),
                        new OlaResponse(605, "Something went wrong", which, null));
            }
            EventTagger.tagApiFailiure("api_failed", request.getUrl().toString(), "Something went wrong", client.getContext(),
                    OlaMoneyActivity.TAG);
        }
        // Closes the reader on paths that never parsed it, such as 401, 5xx or a timeout. An
        // IOException on close is ignored because the failure has already been posted.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }
}
