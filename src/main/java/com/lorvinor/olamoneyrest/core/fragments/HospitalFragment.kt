/*
 * Supplies the hospital bill screen's texts, icon, operator query and operator-list key to the
 * shared UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class HospitalFragment : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.hospital_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.hospital_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_hospital
    }



    override fun getOperators() {
        // Requests "hospital" operators with the other three filters at "ALL".
        mViewModel.fetchOperators("hospital", "ALL", "ALL","ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null when no activity is attached; the cast throws for any host that is not a
        // BBPSActivity.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

        // The plan type "hospital" equals the service type, and category, state and city are all
        // "ALL".
        return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "hospital"
            this.state = "ALL"
            this.city = "ALL"
        })

    }
    override fun getServiceType(): String {
        return "hospital"
    }

    /**
     * False, so the FASTag text stays hidden.
     */
    override fun showFastTagText(): Boolean {
        return false
    }

}
