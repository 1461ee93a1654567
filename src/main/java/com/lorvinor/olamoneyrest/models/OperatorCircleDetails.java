package com.lorvinor.olamoneyrest.models;

/**
 * Operator and circle that the server finds for a mobile number.
 */
public class OperatorCircleDetails {
    private String operatorId;
    public String circleId;

    public String getOperatorId() {
        return operatorId;
    }
}
