/*
 * Builds a multipart/form-data body from named text parts, for requests that are otherwise sent
 * like any other OlaMoneyRequest. In build, MultipartBuilder copies the builder's method, URL,
 * post params, headers and future into a new request, together with the parts it collected.
 * getBodyContentType and getBody share one boundary per instance, and the two must match for the
 * server to split the parts.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request whose body is multipart/form-data: one part per TextPart, named by its key and carrying
 * its file name, with the text (for example a Base64 image) as content.
 */
public class VolleyMultipartRequest extends OlaMoneyRequest {

    private static final String CRLF = "\r\n";

    /**
     * Fixed once, from the clock, when the request object is created, so the header and every
     * delimiter in the body agree.
     */
    private final String mBoundary = "OlaMoneyBoundary" + System.currentTimeMillis();
    private Map<String, TextPart> mTextParts = new LinkedHashMap<>();

    protected VolleyMultipartRequest(int method, String url) {
        super(method, url);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, TextPart> entry : mTextParts.entrySet()) {
                TextPart part = entry.getValue();
                // For one entry "photo" with TextPart("a.jpg", "xyz"), the body is: --boundary,
                // then the disposition line with name="photo" and filename="a.jpg", then the
                // text/plain header and a blank line, then xyz, then the closing --boundary--.
                body.write(("--" + mBoundary + CRLF).getBytes(StandardCharsets.UTF_8));
                body.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + part.fileName + "\"" + CRLF).getBytes(StandardCharsets.UTF_8));
                body.write(("Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes(StandardCharsets.UTF_8));
                // A null content is written as an empty part.
                body.write((part.content == null ? "" : part.content).getBytes(StandardCharsets.UTF_8));
                body.write(CRLF.getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter is written even when there are no parts, so an empty form
            // consists of this line alone.
            body.write(("--" + mBoundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // a ByteArrayOutputStream does not throw
        }
        return body.toByteArray();
    }

    /**
     * One text part of the form.
     */
    public static class TextPart {
        public String fileName;
        public String content;

        public TextPart(String fileName, String content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    static class MultipartBuilder extends OlaMoneyRequest.Builder {
        private final Map<String, TextPart> mTextParts = new LinkedHashMap<>();

        /**
         * Null is ignored. A key that is already present keeps its place in the order but takes
         * the new part.
         */
        MultipartBuilder addTextParams(Map<String, TextPart> params) {
            if (params != null) {
                mTextParts.putAll(params);
            }
            return this;
        }

        @Override
        public OlaMoneyRequest build() {
            VolleyMultipartRequest result = new VolleyMultipartRequest(mMethod, getUrl());
            result.mPostParams = mPostParams;
            result.mHeaderParams = mHeaderParams;
            result.mRequestFuture = mRequestFuture;
            // The request takes the builder's own map, not a copy of it.
            result.mTextParts = mTextParts;
            return result;
        }
    }
}
