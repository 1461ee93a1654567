/*
 * Configures the shared utility bill screen for water bills. The overrides return water-specific
 * strings, the icon and the service type, and request water operators across all categories,
 * states and cities.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class WaterFragmentK : UtilityBBSFragment() {
    override fun getHeader(): String {
        return resources.getString(R.string.water_header)
    }

    override fun getTitle(): String {
        return resources.getString(R.string.water_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_water
    }

    override fun getOperators() {
        // The plan type here, "water", must match typeOfPlan in getOperatorListIdentifier so that
        // the fetch and the key describe the same list.
        mViewModel.fetchOperators("water", "ALL", "ALL", "ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Yields null once the fragment is detached. When attached, the handler is read from the
        // host cast to BBPSActivity.
        return if ((activity != null)) (activity as BBPSActivity?)!!.mOperatorSelectionHandler else null
    }

    override fun getOperatorListIdentifier(): String {
        val operatorIdentifier = OperatorImageWithCoverage()
        operatorIdentifier.category = "ALL"
        operatorIdentifier.typeOfPlan = "water"
        operatorIdentifier.state = "ALL"
        operatorIdentifier.city = "ALL"
        return OperatorUtils.generateOperatorKey(operatorIdentifier)
    }

    /**
     * Returns the same "water" string used in the operator fetch and key.
     */
    override fun getServiceType(): String {
        return "water"
    }

    override fun showFastTagText(): Boolean {
        return false
    }


}
