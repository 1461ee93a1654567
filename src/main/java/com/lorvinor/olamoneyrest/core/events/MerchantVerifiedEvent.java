/*
 * Holds a merchant's name and id, plus an int source taken from sourceToShow.
 */
package com.lorvinor.olamoneyrest.core.events;

public class MerchantVerifiedEvent {
    public String name;
    public String merchantId;
    public int source;

    public MerchantVerifiedEvent(String merchantName, String mid, int sourceToShow) {
        this.name = merchantName;
        this.merchantId = mid;
        source = sourceToShow;
    }
}
