/*
 * Plain holder for the dashboard body: promo tiles, payment instruments, a help section, footer
 * text and interruptions, next to a beneficiary limit.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.HelpSection;
import com.lorvinor.olamoneyrest.models.Interruption;
import com.lorvinor.olamoneyrest.models.OMBannerTile;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;

import java.util.List;

public class OMDashboardResponse {

    /**
     * Kept as text, not a number, so any arithmetic on it needs a parse first.
     */
    public String beneficiaryLimit;

    public List<OMBannerTile> promoTiles;

    public List<PaymentInstrument> instruments;

    public HelpSection helpSection;

    public String footerText;

    public Interruption[] interruptions;
}
