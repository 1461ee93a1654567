/*
 * Lists recent bill-payment operators. Each row shows the operator name, a second line taken from
 * the first option of the first input field, and an icon chosen from the plan type. Tapping a row
 * passes the operator at that row's current position to the ItemClickInterface given to the
 * constructor. setDataSet swaps in a whole new list and redraws every row. Pixel sizes are
 * computed once from the screen density and handed to each view holder.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.fragments.BBPSServicesFragment
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.responses.Operator

/*
    BBPS Recent transaction services Adapter Implementation
 */
class BBPSRecentTransactionsAdapter(val mContext: Context,
                                    /*
       Passed transaction data set
    */
                                    private var mDataSet: List<Operator>,
                                    /**
                                     * An Event listener for when an item is clicked.
                                     */
                                    private val eventItemClick: ItemClickInterface,
                                    val iconForService: Int) : RecyclerView.Adapter<BBPSRecentTransactionsAdapter.ViewHolder>() {

    /**
     * Sizes in pixels, set once from the density in init.
     */
    private val mBitmapSize: Float
    private val mThumbTextSize: Float

    init {

        // With a density of 2.0, for example, mBitmapSize becomes 80 and mThumbTextSize becomes
        // 40.
        val scale = mContext.getResources().getDisplayMetrics().density
        mBitmapSize = 40 * scale
        mThumbTextSize = 20 * scale
    }

    /*
        Updates adapter's data set
     */
    /**
     * Adapter action Update with a new data set
     *
     */
    fun setDataSet(transactionList: List<Operator>) {
        // Keeps the given list itself rather than a copy, so later edits to that list appear after
        // the next refresh.
        mDataSet = transactionList
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.e(BBPSServicesFragment.LOG_TAG, "onCreateViewHolder called")
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.bbps_recent_transation_item, parent, false)

        return ViewHolder(itemView, eventItemClick, mBitmapSize, mThumbTextSize)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.e(BBPSServicesFragment.LOG_TAG, "onBindViewHolder called position=" + position)
        // position must be a valid index into mDataSet.
        holder.bindItem(mDataSet[position])
    }

    override fun getItemCount(): Int {
        Log.e(BBPSServicesFragment.LOG_TAG, "getItemCount called size=" + mDataSet.size)
        return mDataSet.size
    }

    /**
     * Inner class so that onClick can read the adapter's current mDataSet.
     */
    inner class ViewHolder(private val view: View,
                           private val eventItemClick: ItemClickInterface,
                           private val mBitmapSize: Float,
                           private val mThumbTextSize: Float) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val mBeneficiaryName: TextView
        private val mBeneficiaryLogo: ImageView
        private val mBeneficiaryNumber: TextView
        /**
         * Set on every bind.
         */
        private var mOMTransaction: Operator? = null
        init {
            mBeneficiaryName = view.findViewById<View>(R.id.description_text) as TextView
            mBeneficiaryLogo = view.findViewById<View>(R.id.icon) as ImageView
            mBeneficiaryNumber = view.findViewById<View>(R.id.tv_transaction_no) as TextView
            view.setOnClickListener(this)
        }

        /**
         * Assigns a transaction object to the current UI view
         *
         */
        fun bindItem(omTransaction: Operator) {
            mOMTransaction = omTransaction
            val beneficiaryName = omTransaction.operatorName
            // Defaults to the operator name, so the second line repeats the name unless an option
            // is found below.
            var beneficiaryNumber = omTransaction.operatorName

            val inputFields = omTransaction.inputFields

            // Only the first input field's options list is used. For example, options ["A","B"]
            // make the second line "A", while a missing or empty list keeps the name.
            if (inputFields != null && !inputFields.isEmpty()) {

                if (inputFields[0].listOptions != null) {
                    val mainSlab = inputFields[0].listOptions
                    if (mainSlab != null && !mainSlab.isEmpty()) {
                        beneficiaryNumber = mainSlab[0]
                    }
                }
            }
            var serviceIconId: Int

            // The plan type maps to an illustration icon id. A negative id means no icon, so the
            // service icon passed to the adapter is used instead.
            serviceIconId = RechargeTypeEnum.getRechargeTypeEnumForTypeOfPlan(omTransaction.typeOfPlan).mIllustrationIconId
            if (serviceIconId < 0) {
                serviceIconId = iconForService
            }
            // When both texts are present, the row shows the chosen icon and the second line.
            if (beneficiaryName != null && beneficiaryNumber != null) {
                mBeneficiaryName.text = beneficiaryName
                mBeneficiaryLogo.setImageResource(serviceIconId)
                mBeneficiaryNumber.visibility = View.VISIBLE
                mBeneficiaryNumber.text = beneficiaryNumber
            } else {
                mBeneficiaryName.text = beneficiaryName
                mBeneficiaryLogo.setImageResource(R.drawable.ic_dth)
                mBeneficiaryNumber.visibility = View.GONE
            }


        }

        override fun onClick(view: View) {
            // Looks up the operator in the current data set at the holder's present adapter
            // position, rather than using the one stored at bind time.
            eventItemClick.viewClicked(view, mDataSet[adapterPosition])
        }

    }

    /**
     * viewClicked
     * <p>
     * Implement this method to receive the transaction list item click event callback
     *
     */
    interface ItemClickInterface {
        /**
         * Either argument may be null.
         */
        fun viewClicked(view: View?, omTransaction: Operator?)
    }
}
