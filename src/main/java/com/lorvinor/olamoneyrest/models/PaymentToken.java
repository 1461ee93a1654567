/*
 * A Serializable, Gson-mapped payment token with a code, PIN, usage counts and expiry data, whose
 * natural order puts the token valid longest first.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentToken implements Serializable, Comparable<PaymentToken> {

    public long expiryTime;

    /**
     * Mapped from the JSON key "expire".
     */
    @SerializedName("expire")
    public boolean expired;

    public int maxUsageCount;

    public int timesUsed;

    public String paymentCode;

    public String paymentPin;

    public long validUpto;

    @Override
    public int compareTo(final PaymentToken another) {
        if (another.validUpto > this.validUpto) {
            return 1;
        } else if (another.validUpto == this.validUpto) {
            return 0;
        }
        return -1;
    }
}
