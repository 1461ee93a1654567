package com.lorvinor.olamoneyrest.core.bottomsheet

import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct

/**
 * This class is use to define interface for callbacks to bottom sheet's cta click events
 */
interface OnNextBottomSheetAction {
    /**
     * Receives the cross-sell tile whose call to action was tapped.
     */
    fun handleCreditProtect(crossSellProduct: CrossSellProduct.Tile)
}
