/*
 * Supplies the prepaid mobile screen's texts, icon, operator query and operator-list key to the
 * shared UtilityBBSFragment, with the FASTag text turned off; it is also the one screen here that
 * can be created with a caller-supplied arguments bundle.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.os.Bundle
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class MobilePrepaidFragmentK : UtilityBBSFragment() {

    companion object {
        /**
         * Sets the given bundle as the fragment's arguments before the fragment is attached, so
         * the arguments are kept when the framework recreates the fragment.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle): MobilePrepaidFragmentK {
            return MobilePrepaidFragmentK().apply { arguments = bundle }
        }
    }

    override fun getHeader(): String {
        return this.resources.getString(R.string.prepaid_header)
    }

    override fun getTitle(): String {
        // The title comes from the mobile_recharge string, not from a prepaid-specific title
        // string.
        return this.resources.getString(R.string.mobile_recharge)
    }
    override fun getDrawableAddress(): Int {
        return R.drawable.ic_prepaid
    }



    override fun getOperators() {
        // Requests "mobile_prepaid" operators with the other three filters at "ALL".
        mViewModel.fetchOperators("mobile_prepaid", "ALL", "ALL","ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null when no activity is attached; the cast throws if the host is not a BBPSActivity.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

       // The plan type is "prepaid", while the service type is "mobile_prepaid".
       return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "prepaid"
            this.state = "ALL"
            this.city = "ALL"
        })
    }

    override fun getServiceType(): String {
        return "mobile_prepaid"
    }

    /**
     * False, so the FASTag text stays hidden.
     */
    override fun showFastTagText(): Boolean {
        return false
    }

}
