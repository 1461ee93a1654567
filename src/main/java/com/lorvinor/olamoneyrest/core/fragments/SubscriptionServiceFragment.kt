/*
 * Configures the shared utility bill screen for subscription services. Each override supplies that
 * screen's text, icon and service type, and fetches operators for the "subscription" plan type
 * with category, state and city all set to "ALL".
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class SubscriptionServiceFragment : UtilityBBSFragment() {
    override fun getHeader(): String {
        return resources.getString(R.string.subscription_header)
    }

    override fun getTitle(): String {
        return resources.getString(R.string.subscription_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_subscriptions
    }

    override fun getOperators() {
        mViewModel.fetchOperators("subscription", "ALL", "ALL", "ALL")
    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Returns null when the fragment is not attached. Otherwise the host is cast to
        // BBPSActivity, so this screen can only run inside that activity.
        return if (activity != null) (activity as BBPSActivity?)!!.mOperatorSelectionHandler else null
    }

    /**
     * Builds the key from the same four values used in getOperators, so the key names the operator
     * list that getOperators fetches.
     */
    override fun getOperatorListIdentifier(): String {
        val operatorIdentifier = OperatorImageWithCoverage()
        operatorIdentifier.category = "ALL"
        operatorIdentifier.typeOfPlan = "subscription"
        operatorIdentifier.state = "ALL"
        operatorIdentifier.city = "ALL"
        return OperatorUtils.generateOperatorKey(operatorIdentifier)
    }
    override fun getServiceType(): String {
        return "subscription"
    }

    /**
     * The FASTag text is hidden on this screen.
     */
    override fun showFastTagText(): Boolean {
        return false
    }

}
