/*
 * Supplies the loan repayment screen's texts, icon, operator query and operator-list key to the
 * shared UtilityBBSFragment, with the FASTag text turned off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.utils.OperatorUtils

class LoanServiceFragment : UtilityBBSFragment() {

    override fun getHeader(): String {
        return this.resources.getString(R.string.loan_header)
    }

    override fun getTitle(): String {
        return this.resources.getString(R.string.loan_title)
    }

    override fun getDrawableAddress(): Int {
        return R.drawable.ic_loan_repayment
    }


    override fun getOperators() {

        // Requests "loan_repayment" operators with the other three filters at "ALL".
        mViewModel.fetchOperators("loan_repayment","ALL","ALL","ALL")

    }

    override fun getOperatorSelectionCallback(): OperatorSelectionLayout.OperatorSelectionInterface? {
        // Null while detached; a host that is not a BBPSActivity makes the cast throw.
        return activity?.let {
            (it as BBPSActivity).mOperatorSelectionHandler
        }
    }

    override fun getOperatorListIdentifier(): String {

        // The plan type is the shorter "loan", while the service type is "loan_repayment";
        // category, state and city are all "ALL".
        return OperatorUtils.generateOperatorKey(OperatorImageWithCoverage().apply {
            this.category ="ALL"
            this.typeOfPlan = "loan"
            this.state = "ALL"
            this.city = "ALL"
        })
    }

    override fun getServiceType(): String {
            return "loan_repayment"
    }


    /**
     * False, so the FASTag text stays hidden.
     */
    override fun showFastTagText(): Boolean {
        return false
    }
}
