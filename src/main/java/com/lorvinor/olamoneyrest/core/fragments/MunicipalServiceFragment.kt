/*
 * Supplies the municipal services screen's texts, icon, operator query and operator-list key to
 * the shared UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class MunicipalServiceFragment : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.municipal_service_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.municipal_service_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_municipal_service
    }


    override fun getOperators() {

        // Requests "municipal_services" operators with the other three filters at "ALL"; the first
        // argument is the same string that getServiceType returns.
        mViewModel.fetchOperators("municipal_services", "ALL", "ALL","ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null while detached; for any host that is not a BBPSActivity the cast throws.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }


    override fun getOperatorListIdentifier(): String {

        // The plan type is the camel-case "municipalService", unlike the snake-case
        // "municipal_services" service type, so the two strings must be kept apart.
        return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category = "ALL"
            this.typeOfPlan = "municipalService"
            this.state = "ALL"
            this.city = "ALL"
        })
}

    override fun getServiceType(): String {
        return "municipal_services"
    }

    /**
     * False, so the FASTag text stays hidden.
     */
    override fun showFastTagText(): Boolean {
        return false
    }
}
