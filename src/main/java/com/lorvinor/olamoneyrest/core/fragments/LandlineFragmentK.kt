/*
 * Supplies the landline screen's texts, icon, operator query and operator-list key to the shared
 * UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class LandlineFragmentK : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.landline_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.landline_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_landline
    }


    override fun getOperators() {

        // Requests "landline" operators with the other three filters at "ALL", using the same
        // string as getServiceType.
        mViewModel.fetchOperators("landline", "ALL", "ALL","ALL")

    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null while detached; for any host that is not a BBPSActivity the cast throws.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

        // The plan type "landline" equals the service type, and category, state and city are all
        // "ALL".
        return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "landline"
            this.state = "ALL"
            this.city = "ALL"
        })
    }
    override fun getServiceType(): String {
        return "landline"
    }

    /**
     * False, so the FASTag text stays hidden.
     */
    override fun showFastTagText(): Boolean {
        return false
    }

}
