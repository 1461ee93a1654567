/*
 * Sets up the broadband screen on top of UtilityBBSFragment by supplying its header, title, icon,
 * service type and operator source, with the FASTag text turned off. Operators are requested from
 * the shared view model with "broadband" and three "ALL" values. The list identifier is built from
 * the same four strings, so a change to one call must be matched in the other.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class BroadbandFragmentK: UtilityBBSFragment() {

    override fun getHeader(): String {
        return resources.getString(R.string.broadband_header)
    }

    override fun getTitle(): String {
        return resources.getString(R.string.broadband_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_broadband;
    }

    override fun getOperators() {
        mViewModel.fetchOperators("broadband", "ALL", "ALL", "ALL")
    }

    override fun getServiceType(): String {
        return "broadband"
    }

    override fun showFastTagText(): Boolean {
        return false
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Casting to a nullable type returns null when no activity is attached, but a host that is
        // not a BBPSActivity makes the cast throw ClassCastException.
        return (activity as BBPSActivity?)?.mOperatorSelectionHandler
    }

    override fun getOperatorListIdentifier(): String {
        val utilityWithCoverage = OperatorImageWithCoverage()
        utilityWithCoverage.category = "ALL"
        utilityWithCoverage.typeOfPlan = "broadband"
        utilityWithCoverage.state = "ALL"
        utilityWithCoverage.city = "ALL"

        return OperatorUtils.generateOperatorKey(utilityWithCoverage)
    }
}
