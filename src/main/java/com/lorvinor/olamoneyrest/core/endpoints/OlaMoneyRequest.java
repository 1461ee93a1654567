/*
 * A Volley request whose result is a Reader over the raw response body, configured through the
 * nested Builder. While Volley parses on its network thread, the reader goes straight to an
 * attached OlaHttpCallback, and deliverResponse or deliverError then forward to an optional
 * RequestFuture for blocking callers. A registered AuthManager, if still reachable through its
 * weak reference, sees each response and error before the callback. Bodies are declared as JSON
 * and can be gzip-compressed with matching headers. Caching is off, and a single attempt is made
 * with a 60 s timeout on debuggable sessions and 12 s otherwise.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.lorvinor.customer.auth.AuthManager;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

class OlaMoneyRequest extends Request<Reader> {

    /**
     * These codes match Volley's Request.Method values, where GET is 0, POST is 1 and PUT is 2.
     */
    static final int POST = 1;
    static final int PUT = 2;
    static final int GET = 0;

    private static final String TAG = "OlaMoneyRequest";
    /**
     * Read once when the class loads, so a later change to the debuggable flag does not alter the
     * timeout.
     */
    private static final int DEFAULT_TIMEOUT = (OMSessionInfo.getInstance().isDebuggable())? 60*1000 : 12*1000;

    private boolean mAddEncryptedHeader = false;
    /**
     * When true, getBody gzips mPostBody and getHeaders adds the gzip encoding headers.
     */
    private boolean mCompressed;
    /**
     * Defaults to "SHA-1" through the Builder; this class only stores it and returns it from
     * getEncryptionStandard.
     */
    private String encryptionStandard;

    private static final String JSON_CONTENT_TYPE_VALUE = "application/json";

    /**
     * When non-null it takes precedence over mPostParams in getBody.
     */
    protected String mPostBody;
    protected Map<String, String> mPostParams = new HashMap<>();
    protected Map<String, String> mHeaderParams = new HashMap<>();
    /**
     * Null unless Builder.setFuture was called, in which case deliverResponse and deliverError do
     * nothing.
     */
    protected RequestFuture<Reader> mRequestFuture;

    private OlaHttpCallback mCallback;
    private WeakReference<AuthManager> wAuthManager;

    /**
     * The null error listener means results reach callers only through mCallback or
     * mRequestFuture; the retry policy allows zero retries with backoff multiplier 1.
     */
    protected OlaMoneyRequest(int method, String url) {
        super(method, url, null);
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, 1f));
    }

    @Override
    protected Response<Reader> parseNetworkResponse(NetworkResponse response) {

        if (wAuthManager != null && wAuthManager.get() != null) {
            wAuthManager.get().parseNetworkResponse(response);
        }

        // The bytes are decoded with the platform default charset.
        ByteArrayInputStream bs = new ByteArrayInputStream(response.data);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(bs));

        if (mCallback != null) {
            try {
                // The callback runs before Volley delivers the result, and the future receives
                // this same reader, so anything the callback reads is already consumed for the
                // future's consumer.
                mCallback.onResponse(reader);
            } catch (IOException e) {
                OlaLog.e(TAG, "", e);
            }
        }

        // The null cache entry agrees with setShouldCache(false).
        return Response.success(reader, null);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (wAuthManager != null && wAuthManager.get() != null) {
            wAuthManager.get().parseNetworkError(volleyError);
        }

        BufferedReader reader = null;
        // An error without a network response, such as a timeout, gives the callback a null reader
        // together with the error.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            ByteArrayInputStream bs = new ByteArrayInputStream(volleyError.networkResponse.data);
            reader = new BufferedReader(new InputStreamReader(bs));
        }

        if (mCallback != null) {
            try {
                mCallback.onFailure(reader, volleyError);
            } catch (IOException e) {
                OlaLog.e(TAG,"", e);
            }
        }

        // The base implementation returns the error unchanged, so deliverError receives the same
        // object.
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(Reader response) {
        if (mRequestFuture != null) {
            mRequestFuture.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mRequestFuture != null) {
            mRequestFuture.onErrorResponse(error);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mPostParams;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] output;
        // Without compression, a null mPostBody falls back to Volley's form encoding of
        // getParams(), which yields null when mPostParams is empty.
        if (isCompressed()) {
            output = compress(mPostBody.getBytes()).toByteArray();
        } else {
            if (mPostBody != null) {
                output = mPostBody.getBytes();
            } else {
                output = super.getBody();
            }
        }

        return output;
    }

    /**
     * IO errors are only logged, and whatever was written so far is returned; empty or null data
     * still yields a gzip stream holding just the header and trailer.
     */
    public static ByteArrayOutputStream compress(byte[] data) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;

        try {
            gos = new GZIPOutputStream(outputStream);
            if (data != null && data.length > 0) {
                gos.write(data);
            }
        } catch (IOException e) {
            OlaLog.e(TAG,e.getMessage());
        } finally {
            if (gos != null) {
                try {
                    // Closing finishes the gzip trailer, and without it the output would be an
                    // incomplete stream.
                    gos.close();
                } catch (Exception e) {
                }
            }
        }
        return outputStream;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (isCompressed()) {
            // put overwrites existing keys, so repeated calls on the same map leave it unchanged.
            mHeaderParams.put("Content-Encoding", "gzip");
            mHeaderParams.put("Accept-Encoding", "gzip");
        }
        return mHeaderParams;
    }

    /**
     * Must be attached before Volley parses the response, since it is read only inside
     * parseNetworkResponse and parseNetworkError.
     */
    OlaMoneyRequest callback(OlaHttpCallback callback) {
        mCallback = callback;
        return this;
    }

    public void registerOlaCabsInterceptor(AuthManager manager) {
        // The weak reference keeps this request from holding the manager alive.
        wAuthManager = new WeakReference<>(manager);
    }

    public boolean addEncryptedHeader() {
        return mAddEncryptedHeader;
    }

    public boolean isCompressed() {
        return mCompressed;
    }

    public String getEncryptionStandard() {
        return encryptionStandard;
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE_VALUE;
    }

    protected static class Builder {
        protected int mMethod;
        protected String mUrl;
        protected String mPostBody;
        private boolean mAddEncryptedHeader = false;
        private String mEncryptionStandard = "SHA-1";
        private boolean mCompressed = false;
        protected RequestFuture<Reader> mRequestFuture;
        protected Map<String, String> mQueryParams = new HashMap<>();
        protected Map<String, String> mPostParams = new HashMap<>();
        protected Map<String, String> mHeaderParams = new HashMap<>();
        protected List<String> mPathParams = new ArrayList<>();

        /**
         * The request shares the builder's map instances instead of copies, so both refer to the
         * same header and parameter maps.
         */
        public OlaMoneyRequest build() {
            mUrl = getUrl();

            OlaMoneyRequest result = new OlaMoneyRequest(mMethod, mUrl);
            result.mPostParams = mPostParams;
            result.mPostBody = mPostBody;
            result.mHeaderParams = mHeaderParams;
            result.mRequestFuture = mRequestFuture;
            result.mAddEncryptedHeader = mAddEncryptedHeader;
            result.mCompressed = mCompressed;
            result.encryptionStandard = mEncryptionStandard;

            return result;
        }

        public Builder setMethod(int method) {
            this.mMethod = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder setFuture(RequestFuture<Reader> future) {
            this.mRequestFuture = future;
            return this;
        }

        public Builder addPostParams(HashMap<String, String> postParams) {
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                this.mPostParams.put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder addHeader(String key, String value) {
            this.mHeaderParams.put(key, value);
            return this;
        }

        public Builder addPostBody(String body) {
            this.mPostBody = body;
            return this;
        }

        public Builder addEncodedQueryParams(String key, String value) {
            // The one-argument URLEncoder.encode uses the platform default charset, turning a
            // space into '+'.
            mQueryParams.put(URLEncoder.encode(key), URLEncoder.encode(value));
            return this;
        }

        public Builder addEncryptedHeader(boolean addEncryptedHeader) {
            mAddEncryptedHeader = addEncryptedHeader;
            return this;
        }

        public Builder addCompression(boolean compressed) {
            mCompressed = compressed;
            return this;
        }

        public Builder setEncryptionStandard(String encryptionStandard) {
            mEncryptionStandard = encryptionStandard;
            return this;
        }

        public Builder addPathParams(String path) {
            // Each segment is encoded on its own, so a '/' inside it becomes %2F rather than
            // adding another path level.
            mPathParams.add(URLEncoder.encode(path));
            return this;
        }

        protected String getUrl() {
            if (mPathParams.isEmpty() && mQueryParams.isEmpty()) {
                return mUrl;
            }
            StringBuilder result = new StringBuilder(mUrl);
            if (!mPathParams.isEmpty()) {
                for (String param : mPathParams) {
                    result.append("/");
                    result.append(param);
                }
            }
            if (!mQueryParams.isEmpty()) {
                result.append('?');
                // Pairs follow HashMap iteration order, not insertion order; '&' goes before every
                // pair except the first after '?'.
                for (String key : mQueryParams.keySet()) {
                    if (result.charAt(result.length() - 1) != '?')
                        result.append('&');
                    result.append(key).append('=').append(mQueryParams.get(key));
                }
            }
            return result.toString();
        }
    }
}
