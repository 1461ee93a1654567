/*
 * Holds card details as strings: number, expiry month, expiry year, type and brand. All five are
 * stored exactly as passed, with no parsing.
 */
package com.lorvinor.olamoneyrest.core.events;

public class SiCreditCardAddedEvent {
    public String cardNumber;
    public String expirationMonth;
    public String expirationYear;
    public String cardType;
    public String cardBrand;

    public SiCreditCardAddedEvent(String cardNumber
            , String expirationMonth
            , String expirationYear, String cardType,
                                  String cardBrand) {
        this.cardNumber = cardNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cardType = cardType;
        this.cardBrand = cardBrand;
    }
}
