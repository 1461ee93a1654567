/*
 * Status and message of a coupon verification, both as server text.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class VerifyCouponResponse {

    public String status;

    public String message;
}
