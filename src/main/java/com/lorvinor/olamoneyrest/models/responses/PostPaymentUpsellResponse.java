/*
 * Content shown after a payment: a primary section of header and banners, footer lines and a quick
 * action section.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OMCard;
import com.lorvinor.olamoneyrest.models.QuickActionSection;

import java.util.List;

public class PostPaymentUpsellResponse {

    public PrimarySection primarySection;

    /**
     * Lines joined into the footer text.
     */
    public String[] aboutFooter;

    public QuickActionSection quickActionSection;

    /**
     * A header over its list of card banners.
     */
    public static class PrimarySection {
        public String header;
        public List<OMCard> banners;
    }
}
