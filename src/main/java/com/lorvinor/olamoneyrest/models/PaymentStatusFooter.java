package com.lorvinor.olamoneyrest.models;

/**
 * Footer row of the payment status page: the quick actions and the footer text.
 */
public class PaymentStatusFooter {
    public QuickActionSection quickActionSection;
    public String footerText;

    public PaymentStatusFooter(QuickActionSection quickActionSection, String footerText) {
        this.quickActionSection = quickActionSection;
        this.footerText = footerText;
    }
}
