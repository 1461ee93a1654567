/*
 * Supplies the insurance screen's texts, icon, operator query and operator-list key to the shared
 * UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class InsuranceFragment : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.insurance_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.insurance_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_insurance
    }

    override fun getOperators() {
        // Requests "insurance" operators with the other three filters at "ALL"; the first argument
        // is the same string that getServiceType returns.
        mViewModel.fetchOperators("insurance", "ALL", "ALL","ALL")
    }



    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null while detached; a host that is not a BBPSActivity makes the cast throw.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

        // The plan type "insurance" matches the service type, and category, state and city are all
        // "ALL".
        return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "insurance"
            this.state = "ALL"
            this.city = "ALL"
        })

    }

    override fun getServiceType(): String {
        return "insurance"
    }

    /**
     * False, so the FASTag text stays hidden.
     */
    override fun showFastTagText(): Boolean {
        return false
    }
}
