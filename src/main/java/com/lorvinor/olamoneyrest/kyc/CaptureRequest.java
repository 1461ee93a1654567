package com.lorvinor.olamoneyrest.kyc;

import java.util.HashMap;

/**
 * One stage of a document capture, read with Gson from the "data" extra (a JSON array of these).
 * endPoint is where the stage's images are uploaded.
 */
public class CaptureRequest {
    public String endPoint;
    public OtherFlowAttr otherFlowAttr;
    public String requestType;
    public ImageCaptureAttributes[] imageCaptureAttributes;
    /** The web page opened when the stage ends, with its attributes as query parameters. */
    public String successUrl;
    public String failureUrl;
    public HashMap<String, String> successAttributes;
    public HashMap<String, String> failureAttributes;
    /** Event attributes. */
    public String typeForEvent;
    public String sessionId;
    public String source;

    /**
     * Set for flows other than KYC: the upload then goes to endPoint as a full URL with these
     * headers.
     */
    public static class OtherFlowAttr {
        public HashMap<String, String> headers;
    }
}
