package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Coupon;

import java.util.List;

/**
 * One page of offers; either list may be missing.
 */
public class Offer {

    /**
     * "error" or "failed" mark a failed call.
     */
    public String status;

    public List<Coupon> nearCoupons;

    public List<Coupon> allCoupons;
}
