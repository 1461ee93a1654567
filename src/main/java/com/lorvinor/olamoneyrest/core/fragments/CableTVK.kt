/*
 * Gives UtilityBBSFragment the cable TV settings: header, title, icon, service type "cable_tv" and
 * no FASTag text. The operator fetch uses the same four strings that the list identifier is built
 * from, so changing one without the other puts them out of step. A companion factory creates the
 * fragment with a given Bundle as its arguments.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.os.Bundle
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class CableTVK : UtilityBBSFragment() {

    override fun getHeader(): String {
        return resources.getString(R.string.cabletv_header)
    }

    override fun getTitle(): String {
        return resources.getString(R.string.cabletv_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_cable_tv
    }

    override fun getOperators() {
        mViewModel.fetchOperators("cable_tv", "ALL", "ALL", "ALL")
    }

    override fun getServiceType(): String {
        return "cable_tv"
    }

    override fun showFastTagText(): Boolean {
        return false
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // This returns null when no activity is attached, and a host of any other type makes the
        // cast throw ClassCastException.
        return (activity as BBPSActivity?)?.mOperatorSelectionHandler
    }

    /**
     * The key uses typeOfPlan "cable_tv" and "ALL" for the other fields, and
     * OperatorUtils.generateOperatorKey turns them into the list identifier.
     */
    override fun getOperatorListIdentifier(): String {
        val utilityWithCoverage = OperatorImageWithCoverage()
        utilityWithCoverage.category = "ALL"
        utilityWithCoverage.typeOfPlan = "cable_tv"
        utilityWithCoverage.state = "ALL"
        utilityWithCoverage.city = "ALL"

        return OperatorUtils.generateOperatorKey(utilityWithCoverage)
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): CableTVK {
            // The arguments are set inside apply before the instance is returned, so they are
            // present before any transaction attaches it, and Android restores them when it
            // recreates the fragment.
            return CableTVK().apply { arguments = bundle }
        }
    }
}
