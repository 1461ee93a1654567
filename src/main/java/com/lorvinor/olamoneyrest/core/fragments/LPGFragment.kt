/*
 * Supplies the LPG screen's texts, icon, operator query and operator-list key to the shared
 * UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class LPGFragment : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.lpg_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.lpg_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_lpg_gas
    }


    override fun getOperators() {
        // Requests "lpg_gas" operators with the other three filters at "ALL".
        mViewModel.fetchOperators("lpg_gas", "ALL", "ALL","ALL")
    }


    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null when no activity is attached; the cast throws if the host is not a BBPSActivity.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

        // The plan type is "lpg", while getOperators and getServiceType use "lpg_gas", so the two
        // strings must be edited separately.
        return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "lpg"
            this.state = "ALL"
            this.city = "ALL"
        })
    }

    override fun getServiceType(): String {
        return "lpg_gas"
    }

    /**
     * False, so the FASTag text stays hidden.
     */
    override fun showFastTagText(): Boolean {
        return false
    }
}
