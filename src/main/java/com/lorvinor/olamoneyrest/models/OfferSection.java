/*
 * Adds a list of banner tiles, held as offers, to its parent section type.
 */
package com.lorvinor.olamoneyrest.models;

import java.util.List;

public class OfferSection extends PPDashboardSection {
    public List<OMBannerTile> offers;
}
