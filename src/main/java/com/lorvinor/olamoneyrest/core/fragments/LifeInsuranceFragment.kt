/*
 * Supplies the life insurance screen's texts, icon, operator query and operator-list key to the
 * shared UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class LifeInsuranceFragment : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.life_insurance_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.life_insurance_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_life_insurance
    }



    override fun getOperators() {

        // Requests "life_insurance" operators with the other three filters at "ALL".
        mViewModel.fetchOperators("life_insurance", "ALL", "ALL","ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null when no activity is attached; the cast throws if the host is not a BBPSActivity.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

        // The plan type is "linsurance", not the "life_insurance" string used by getOperators and
        // getServiceType, so a rename must update both strings.
        return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "linsurance"
            this.state = "ALL"
            this.city = "ALL"
        })
    }

    override fun getServiceType(): String {
        return "life_insurance"
    }

    /**
     * False, so the FASTag text stays hidden.
     */
    override fun showFastTagText(): Boolean {
        return false
    }

}
