/*
 * Supplies the municipal tax screen's texts, icon, operator query and operator-list key to the
 * shared UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class MunicipalTaxFragment : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.municipal_tax_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.municipal_tax_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_municipal_tax
    }


    override fun getOperators() {

        // Requests "municipal_taxes" operators with the other three filters at "ALL".
        mViewModel.fetchOperators("municipal_taxes", "ALL", "ALL","ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null when no activity is attached; a host that is not a BBPSActivity makes the cast
        // throw.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

        // The plan type is the camel-case "municipalTax", while the service type is the snake-case
        // "municipal_taxes"; category, state and city are all "ALL".
        return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "municipalTax"
            this.state = "ALL"
            this.city = "ALL"
        })
    }

    override fun getServiceType(): String {
        return "municipal_taxes"
    }

    /**
     * False, so the FASTag text stays hidden.
     */
    override fun showFastTagText(): Boolean {
        return false
    }
}
