/*
 * Holds a merchant name and a phone number, both set in the constructor.
 */
package com.lorvinor.olamoneyrest.core.events;

public class MerchantVerifiedForP2PEvent {
    public String name;
    public String phoneNumber;

    public MerchantVerifiedForP2PEvent(String merchantName, String phoneNumber) {
        this.name = merchantName;
        this.phoneNumber = phoneNumber;
    }
}
