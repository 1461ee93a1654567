/*
 * A Gson-mapped header section holding card info, an upsell tile and a balance tile, each read
 * from its snake_case key.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class HeaderSection extends PPDashboardSection {

    @SerializedName("card_info")
    public CardInfo mCardInfo;

    @SerializedName("upsell_tile")
    public OMUpsellTile mOMUpsellTile;

    @SerializedName("balance_tile")
    public PaymentInstrument.InstrumentTile balanceTile;


}
