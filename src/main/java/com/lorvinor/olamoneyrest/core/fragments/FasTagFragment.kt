/*
 * Supplies the FASTag screen's texts, icon, operator query and operator-list key to the shared
 * UtilityBBSFragment, and turns the FASTag text on.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class FasTagFragment : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.fastag_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.fastag_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_fasttag
    }


    override fun getOperators() {
            // Asks the view model for "fastag" operators, leaving the other three filters at
            // "ALL"; the first argument is the same string that getServiceType returns.
            mViewModel.fetchOperators("fastag", "ALL", "ALL", "ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Returns null while no activity is attached, but the cast throws if the host activity is
        // not a BBPSActivity.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

       // Both the plan type here and the service type are "fastag", and category, state and city
       // are all "ALL".
       return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "fastag"
            this.state = "ALL"
            this.city = "ALL"
        })

    }

    override fun getServiceType(): String {
        return "fastag"
    }

    override fun showFastTagText(): Boolean {
        // True on this screen alone among those shown, so the base fragment shows its FASTag text
        // only here.
        return true
    }
}
