/*
 * Fetches the banner list for a page context and downloads banner images sized for the device's
 * screen density. It also sends a JSON body built from a string map to a path chosen by the
 * caller. Each method first returns silently if the callback's referent is gone. The banner list
 * and map requests also need an access token, post a 630 failure without one, and go through
 * OlaClient.makeAsyncServerCall, while images go through makeAsyncImageServerCall as a Volley
 * ImageRequest. Results reach the caller through the shared OlaClient's main-thread post methods,
 * tagged with 140 for images, 216 for banners, or a code supplied by the caller.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.BannerListResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will be used to make requests for banners and banner images.
 */
class BannerEndpoint extends Endpoint {

    /**
     * Log tag used by OlaLog in the failure paths.
     */
    private static final String TAG = "BannerEndpoint";
    private OlaClient mOlaClient; //instance of the OlaClient for making the request.

    /**
     * Folder segments placed between the image base path and the image key, chosen from the screen
     * density in getBannerImage.
     */
    private static final String DENSITY_MDPI = "/mdpi";
    private static final String DENSITY_HDPI = "/hdpi";
    private static final String DENSITY_XHDPI = "/xhdpi";
    private static final String DENSITY_XXHDPI = "/xxhdpi";

    /**
     * Appended to ORCHESTRATION_URL, not SERVER_URL, under /v1.
     */
    private static final String BANNER_LIST_ENDPOINT = "/user/banner";

    /**
     * Property names of the JSON body built in getBanners.
     */
    private static final String CONTEXT_PARAM = "context";
    private static final String LONGITUDE_PARAM = "longitude";
    private static final String LATITUDE_PARAM = "latitude";
    private static final String APP_VERSION_PARAM = "appVersion";
    private static final String OS_PARAM = "os";

    /**
     * Header-style names, used here as keys in the JSON body rather than as HTTP headers.
     */
    private static final String ANDROID_ID = "X-Android-Id";
    private static final String IMEI = "X-imei";
    /**
     * Fixed value sent as the os property.
     */
    private static final String ANDROID_OS = "android";

    //Hidden constructor to ensure the endpoint is not called directly by the client.
    BannerEndpoint(OlaClient client) throws IllegalArgumentException {
        // Null is refused at construction, so later calls never see a null mOlaClient.
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint " +
                    "was null or invalid. Please correct and try again.");
        }
        this.mOlaClient = client;
    }

    /**
     * This method can be used to get banner images from server.
     */
    void getBannerImage(final String imageBasePath, final String imgKey, int densityDpi, int reqWidth,
                           int reqHeight, final WeakReference<OlaMoneyCallback> callback, VolleyTag tag) {
        //Checking if the callback is still in scope.
        if (callback.get() == null) {
            return;

        }

        //Choosing the appropriate folder path according to the device DPI
        String folderPath;
        // Only three density groups get their own folder. DENSITY_XXXHIGH (640) shares /xxhdpi
        // with DENSITY_XXHIGH (480), and DENSITY_MEDIUM (160) maps to /mdpi.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                folderPath = DENSITY_MDPI;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                folderPath = DENSITY_XHDPI;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_XXXHIGH:
                folderPath = DENSITY_XXHDPI;
                break;
            // Every other value lands here, including DENSITY_HIGH and in-between densities such
            // as 420. The URL is imageBasePath + folder + "/" + imgKey, so base "x" and key
            // "a.png" at 420 dpi give x/hdpi/a.png.
            default:
                folderPath = DENSITY_HDPI;
        }

        //This is the complete url of the image.
        String urlPath = imageBasePath + folderPath + "/" + imgKey;

        //Creating ImageRequest to download Image
        ImageRequest imageRequest = new ImageRequest(urlPath,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The callback is checked again because the download can finish after its
                        // referent was collected. imgKey travels as the message, so each response
                        // names the image it belongs to.
                        if (callback.get() != null) {
                            mOlaClient.postSuccessOnMainThread(callback.get(),
                                    new OlaResponse(777,
                                            imgKey,
                                            140, bitmap));
                        }
                    }
                }, reqWidth, reqHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Download errors are also sent with postSuccessOnMainThread, not
                // postFailureOnMainThread, carrying 605, the image key and a null bitmap.
                if (callback.get() != null) {
                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(605, imgKey,
                            140, null));
                }
            }
        });
        //Set tag for current request.
        if (tag != null) {
            // A null tag leaves the request untagged.
            imageRequest.setTag(tag);
        }
        //Making the image server call.
        mOlaClient.makeAsyncImageServerCall(imageRequest);
    }

    /**
     * Loads the banner list for a page. After the token check, an empty pageContext or an empty
     * app version name in the session ends with a 625 failure before any request is sent.
     */
    void getBanners(String pageContext, String longitude, String latitude, final WeakReference<OlaMoneyCallback> wcallback, VolleyTag tag) {

        if (wcallback.get() == null) {
            return;
        }
        //Checking for Authentication.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wcallback.get(),
                    new OlaResponse(630,
                            "The user is either not logged in or the access token is corrupted. Log the user in again.", 216, null));
            return;
        }

        //Checking for context and app version name
        if (TextUtils.isEmpty(pageContext) || TextUtils.isEmpty(mOlaClient.getSessionInfo().getAppVersionName())) {
            mOlaClient.postFailureOnMainThread(wcallback.get(), new OlaResponse(625,
                    "", 216, null));
            return;
        }

        //Building the actual request.
        JSONObject jsonPostObject = new JSONObject();
        // If a put throws, the catch lets the request go out with whatever properties were added
        // before it.
        try {
            jsonPostObject.put(CONTEXT_PARAM, pageContext);
            jsonPostObject.put(OS_PARAM, ANDROID_OS);
            jsonPostObject.put(APP_VERSION_PARAM, mOlaClient.getSessionInfo().getAppVersionName());
            // The Android id and the IMEI are sent in the body under the header-like key names.
            jsonPostObject.put(ANDROID_ID, mOlaClient.getAndroidId());
            jsonPostObject.put(IMEI, mOlaClient.getSessionInfo().getmImeiNumber());

            //Adding optional params
            if (!TextUtils.isEmpty(longitude))
                jsonPostObject.put(LONGITUDE_PARAM, longitude);

            // Longitude and latitude are each added only when non-empty, independently of each
            // other; a longitude without a latitude sends only longitude.
            if (!TextUtils.isEmpty(latitude))
                jsonPostObject.put(LATITUDE_PARAM, latitude);
        } catch (JSONException e) {
            // do nothing
        }

        final OlaMoneyRequest request;
        // Posted to the orchestration host with method code 1, the only use of that code in these
        // files.
        request = new OlaMoneyRequest.Builder()
                .setUrl(ORCHESTRATION_URL + "/v1" + BANNER_LIST_ENDPOINT)
                .setMethod(1)
                .addPostBody(jsonPostObject.toString())
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable failureMessage) throws IOException {
                // Every transport failure is reported the same way, as 605 with no payload. The
                // error body is never parsed, only closed when present.
                mOlaClient.postFailureOnMainThread(wcallback.get(),
                        new OlaResponse(605,
                                "", 216, null));
                OlaLog.d(TAG, "", failureMessage);
                if (errorResponseReader != null)
                    errorResponseReader.close();
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {

                // A null reader gives 605, a null parse result gives 600, and a parse or read
                // exception gives 600 carrying its message.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wcallback.get(),
                            new OlaResponse(605,
                                    "", 216, null));
                    return;
                }
                try {
                    BannerListResponse bannerListResponse = parseResults(responseReader, BannerListResponse.class);
                    if (bannerListResponse != null) {
                        mOlaClient.postSuccessOnMainThread(wcallback.get(),
                                new OlaResponse(777,
                                        "",
                                        216, bannerListResponse));
                    } else {
                        mOlaClient.postFailureOnMainThread(wcallback.get(),
                                new OlaResponse(600,
                                        "", 216, null));
                    }
                } catch (OlaJsonParseException | IOException e) {
                    mOlaClient.postFailureOnMainThread(wcallback.get(),
                            new OlaResponse(600,
                                    e.getMessage(), 216, null));
                    // The reader is closed on the exception path, after the failure has been
                    // posted.
                    responseReader.close();
                }
            }
        });
    }


    /**
     * Sends a string map as a JSON body to BASE_URL plus the given path with method code 2. Every
     * outcome is reported under the caller's requestcode.
     */
    public void putData(String url, Map<String, String> paramsMap, final WeakReference<OlaMoneyCallback> wCallback,
                                 String tag, int requestcode) {
                if (wCallback.get() == null) {
                    return;
                }
                if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(630,
                                    "The user is either not logged in or the access token is corrupted. Log the user in again.", requestcode, null));
                    return;
                }

                OlaMoneyRequest.Builder requestBuilder = new OlaMoneyRequest.Builder()
                        .setUrl(BASE_URL + url)  //using application conf url
                        .setMethod(2)
                        .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken());
                // Gson serializes the map into a JSON object, stored straight into the builder's
                // mPostBody field instead of through addPostBody; a map of id to "7" becomes
                // {"id":"7"}.
                requestBuilder.mPostBody = new Gson().toJson(paramsMap);
                OlaMoneyRequest request = requestBuilder.build();
                // The tag is set on the built request, not on the builder.
                if (tag != null) {
                    request.setTag(tag);
                }
                mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

                    @Override
                    public void onFailure(Reader errorResponseReader, Throwable failureMessage) throws IOException {
                        // An HTTP 400 with a readable body is the one case that posts a parsed
                        // ErrorResponse. The failure must be a VolleyError whose networkResponse
                        // has statusCode 400, and the body must parse to a non-null result.
                        if (failureMessage != null) {
                            if (failureMessage instanceof VolleyError) {
                                VolleyError volleyError = (VolleyError) failureMessage;
                                if (volleyError.networkResponse != null) {
                                    if (volleyError.networkResponse.statusCode == 400) {
                                        try {
                                            ErrorResponse response = parseResults(errorResponseReader, ErrorResponse.class);
                                            if (response != null) {
                                                mOlaClient.postFailureOnMainThread(wCallback.get(),
                                                        new OlaResponse(605, "",
                                                                requestcode, response));
                                                // Returning here skips the generic failure below, so
                                                // only one 605 is posted.
                                                return;
                                            }
                                        } catch (OlaJsonParseException | IOException response) {
                                            // do nothing
                                        }

                                    }
                                }
                            }
                        }
                        // Reached for any other failure, for a null failure, or for a 400 whose
                        // body is missing or cannot be parsed: 605 with a null payload.
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(605, "",
                                        requestcode, null));
                        // The error reader is closed only when one was supplied.
                        if (errorResponseReader != null) {
                            errorResponseReader.close();
                        }
                    }

                    @Override
                    public void onResponse(Reader responseReader) throws IOException {
                        if (responseReader == null) {
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(605,
                                            "", requestcode, null));
                            return;
                        }
                        try {
                            // There is no null check here: whatever parseResults returns, null
                            // included, is posted as a 777 success payload.
                            StatusResponse response = parseResults(responseReader, StatusResponse.class);
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "",
                                            requestcode, response));
                        } catch (OlaJsonParseException | IOException response) {
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(600,
                                            response.getMessage(), requestcode, null));
                            // On the exception path the reader is closed and the exception logged,
                            // after the 600 failure is posted.
                            responseReader.close();
                            OlaLog.d(TAG, "", response);
                        }
                    }
                });
            }
        }
