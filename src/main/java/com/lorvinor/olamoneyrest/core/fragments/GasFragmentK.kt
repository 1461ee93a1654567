/*
 * Supplies the gas bill screen's texts, icon, operator query and operator-list key to the shared
 * UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class GasFragmentK : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.gas_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.gas_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_gas_wrapped

    }


    override fun getOperators() {
        // Requests "gas" operators with the other three filters at "ALL", using the same string as
        // getServiceType.
        mViewModel.fetchOperators("gas", "ALL", "ALL","ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null when the fragment has no activity; a host that is not a BBPSActivity makes the cast
        // throw.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

       // The plan type "gas" equals the service type, and category, state and city are all "ALL".
       return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "gas"
            this.state = "ALL"
            this.city = "ALL"
        })
    }

    override fun getServiceType(): String {
        return "gas"
    }


    override fun showFastTagText(): Boolean {
        // False, so the FASTag text stays hidden.
        return false
    }
}
