package com.lorvinor.olamoneyrest.kyc;

import java.util.HashMap;

/**
 * One stage of a document capture, read with Gson from the "data" extra (a JSON array of these).
 * endPoint is where the stage's images are uploaded.
 */
public class CaptureRequest {
    public String endPoint;
    public OtherFlowAttr otherFlowAttr;

    /**
     * Set for flows other than KYC: the upload then goes to endPoint as a full URL with these
     * headers.
     */
    public static class OtherFlowAttr {
        public HashMap<String, String> headers;
    }
}
