/*
 * Supplies the health insurance screen's texts, icon, operator query and operator-list key to the
 * shared UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class HealthInsuranceFragment : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.health_insurance_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.health_insurance_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_health_insurance
    }


    override fun getOperators() {

        // Requests "health_insurance" operators, with the other three filters at "ALL".
        mViewModel.fetchOperators("health_insurance", "ALL", "ALL","ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null while detached; the cast throws if the host activity is not a BBPSActivity.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

        // The plan type is "hinsurance", not the "health_insurance" string used by getOperators
        // and getServiceType, so the two strings cannot be swapped for each other.
        return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "hinsurance"
            this.state = "ALL"
            this.city = "ALL"
        })

    }
    override fun getServiceType(): String {
        return "health_insurance"
    }

    override fun showFastTagText(): Boolean {
        // False, so the FASTag text stays hidden.
        return false
    }
}
