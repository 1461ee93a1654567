/*
 * Request body for a credit command carrying an integer amount, a unique id, sub-entity details, a
 * coupon code and a user-defined field; the constructor sets every field except command, which is
 * fixed to "credit".
 */
package com.lorvinor.olamoneyrest.models;

public class P2MBody {
    public String uniqueId;
    public int amount;
    public String subEntityId;
    public String subEntityType;
    public String command = "credit";
    public String couponCode;
    public String udf;

    public P2MBody(String uniqueId, int amount, String subEntityId, String subEntityType, String couponCode, String udf) {
        this.uniqueId = uniqueId;
        this.amount = amount;
        this.subEntityId = subEntityId;
        this.subEntityType = subEntityType;
        this.couponCode = couponCode;
        this.udf = udf;
    }
}
