/*
 * A status string and the coupons returned, as a list of PromoCode.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.ArrayList;

public class CouponFetchResponse {

    public String status;

    public ArrayList<PromoCode> coupons;
}
