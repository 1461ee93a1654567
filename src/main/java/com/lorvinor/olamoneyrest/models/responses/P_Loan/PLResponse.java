/*
 * Mutable data holder with one getter and setter per field, plus a catch-all map for extra named
 * values. It has no logic of its own, and every field except the map stays null until a setter
 * fills it.
 */
package com.lorvinor.olamoneyrest.models.responses.P_Loan;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class PLResponse {

    private String apiStatus;
    private String status;
    /**
     * Boxed Integer fields stay null until set, so unboxing them into an int without a null check
     * throws NullPointerException.
     */
    private Integer selfieUploadRetryCount;
    private String livenessRequestId;
    private Integer livenessStatusCode;
    /**
     * Typed as Object, so it can hold a string, a map or any other shape; check its runtime type
     * before casting.
     */
    private Object errorMsg;
    private LivenessResultResponse livenessResult;
    private BottomSheetResponse bottomSheet;
    /**
     * Starts as an empty HashMap, so getAdditionalProperties never returns null on a fresh
     * instance.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public String getApiStatus() {
        return apiStatus;
    }

    public void setApiStatus(String apiStatus) {
        this.apiStatus = apiStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getSelfieUploadRetryCount() {
        return selfieUploadRetryCount;
    }

    public void setSelfieUploadRetryCount(Integer selfieUploadRetryCount) {
        this.selfieUploadRetryCount = selfieUploadRetryCount;
    }

    public String getLivenessRequestId() {
        return livenessRequestId;
    }

    public void setLivenessRequestId(String livenessRequestId) {
        this.livenessRequestId = livenessRequestId;
    }

    public Integer getLivenessStatusCode() {
        return livenessStatusCode;
    }

    public void setLivenessStatusCode(Integer livenessStatusCode) {
        this.livenessStatusCode = livenessStatusCode;
    }

    public Object getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(Object errorMsg) {
        this.errorMsg = errorMsg;
    }

    public LivenessResultResponse getLivenessResult() {
        return livenessResult;
    }

    public void setLivenessResult(LivenessResultResponse livenessResult) {
        this.livenessResult = livenessResult;
    }

    public BottomSheetResponse getBottomSheet() {
        return bottomSheet;
    }

    public void setBottomSheet(BottomSheetResponse bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through the returned map alter
     * this response.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value, as HashMap.put does; HashMap also accepts a null
     * name or value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
