/*
 * Shows a list of Beneficiary records in a RecyclerView, one inflated row per record, with a name,
 * a number, a logo and two action buttons. The adapter turns screen density into pixel sizes and
 * hands them, along with the click interface, to each ViewHolder it creates. When a row is bound,
 * the ViewHolder fills its cached views. If the beneficiary carries remaining minutes and seconds,
 * it also disables the buttons and passes a millisecond countdown and its views to setTimer. Both
 * buttons report back through viewClicked with the bound beneficiary.
 */
package com.lorvinor.olamoney.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.utils.Utils
import com.lorvinor.olamoneyrest.models.Beneficiary

class BeneficiaryListAdapter(context: Context,
                             private var mDataSet: List<Beneficiary>,
                             private val mClickInterface: BeneficiaryClickInterface?) : androidx.recyclerview.widget.RecyclerView.Adapter<BeneficiaryListAdapter.ViewHolder>() {

    private val mBitmapSize: Float
    private val mThumbTextSize: Float

    /**
     * interface to perform action on click of viewHolder items.
     */
    interface BeneficiaryClickInterface {
        fun viewClicked(view: View, beneficiary: Beneficiary)

        /**
         * Called from bindItem only when both remaining minutes and seconds are present;
         * totalTimeInMilli is their sum in milliseconds and position is the row's adapter
         * position.
         */
        fun setTimer(totalTimeInMilli: Int, mTimer: TextView, mLayout: RelativeLayout, mImageView: ImageView, mDeleteButton: TextView, mSetLimitButton: TextView, position: Int)
    }

    init {
        // Density converts dp to pixels, so at density 2.0 the logo is 80 px and the thumb text is
        // 40 px.
        val scale = context.resources.displayMetrics.density
        // round icon width and thumb text size, in dp
        mBitmapSize = 40 * scale
        mThumbTextSize = 20 * scale
    }

    fun setDataSet(beneficiaryList: List<Beneficiary>) {
        // Replaces the list reference and redraws every row, with no per-item diff.
        mDataSet = beneficiaryList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeneficiaryListAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.beneficary_list_item, parent, false)

        return ViewHolder(v, mClickInterface, mBitmapSize, mThumbTextSize)
    }

    override fun onBindViewHolder(holder: BeneficiaryListAdapter.ViewHolder, position: Int) {
        val beneficiary = mDataSet[position]
        holder.bindItem(beneficiary, position)
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    class ViewHolder(private val view: View,
                     private val mClickListener: BeneficiaryClickInterface?,
                     private val mBitmapSize: Float,
                     private val mThumbTextSize: Float) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        private var mBeneficiary: Beneficiary? = null
        private val mBeneficiaryName: TextView
        private val mBeneficiaryNumber: TextView
        private val mBeneficiaryLogo: ImageView
        private val mDeleteBtn: TextView
        private val mSetLimitBtn: TextView
        private val mTimer: TextView
        private val mLayout: RelativeLayout
        private val mImage: ImageView
        private val mTimerRl: RelativeLayout

        /**
         * Views are looked up once per inflated row and reused whenever RecyclerView recycles this
         * holder for another position.
         */
        init {
            mBeneficiaryName = view.findViewById(R.id.beneficiary_name) as TextView
            mBeneficiaryLogo = view.findViewById(R.id.beneficiary_logo) as ImageView
            mBeneficiaryNumber = view.findViewById(R.id.beneficiary_id) as TextView
            mDeleteBtn = view.findViewById(R.id.delete_btn) as TextView
            mSetLimitBtn = view.findViewById(R.id.set_limit_btn) as TextView
            mTimer = view.findViewById(R.id.timer) as TextView
            mLayout = view.findViewById(R.id.rbi_guidlines_text) as RelativeLayout
            mImage = view.findViewById(R.id.image_timer) as ImageView
            mTimerRl = view.findViewById(R.id.radial) as RelativeLayout
            // One listener serves both buttons and passes the clicked view, so the receiver can
            // tell delete from set-limit; it relies on bindItem having stored mBeneficiary before
            // any click.
            val mOnClickListener = View.OnClickListener { v ->
                if (mClickListener != null) {
                    mClickListener.viewClicked(v, mBeneficiary!!)
                }
            }
            mDeleteBtn.setOnClickListener(mOnClickListener)
            mSetLimitBtn.setOnClickListener(mOnClickListener)
        }

        fun bindItem(beneficiary: Beneficiary, position: Int) {
            mBeneficiary = beneficiary
            val accountName = beneficiary.accountName
            val beneficiaryNumber = beneficiary.beneficiaryNumber
            val remainingMinutes = beneficiary.remainingMinutes
            val remainingSeconds = beneficiary.remainingSeconds

            Utils.setBeneficiaryImage(view.context, beneficiary, mBeneficiaryLogo, mBitmapSize, mThumbTextSize)

            // Without an account name, the number moves into the title slot and the second line is
            // hidden.
            if (accountName != null) {
                mBeneficiaryName.text = accountName
                mBeneficiaryNumber.visibility = View.VISIBLE
                mBeneficiaryNumber.text = beneficiaryNumber
            } else {
                mBeneficiaryName.text = beneficiaryNumber
                mBeneficiaryNumber.visibility = View.GONE
            }

            // A beneficiary still counting down keeps both actions disabled and shows the timer
            // image.
            if (remainingMinutes != null && remainingSeconds != null) {
                mImage.visibility = View.VISIBLE
                mDeleteBtn.isEnabled = false
                mSetLimitBtn.isEnabled = false
                mTimer.visibility = View.GONE
                // This flag is local to each bind, so every rebinding starts with the layout
                // treated as hidden, and each tap on mTimer flips mLayout between visible and
                // gone.
                var flag = false
                mTimer.setOnClickListener {
                    if (flag) {
                        mLayout.visibility = View.GONE
                        flag = false
                    } else {
                        mLayout.visibility = View.VISIBLE
                        flag = true
                    }
                }
                // Total countdown in milliseconds, so 2 minutes and 30 seconds gives (2 * 60 + 30)
                // * 1000 = 150000.
                val i: Int = (remainingMinutes.toInt() * 60 + remainingSeconds.toInt()) * 1000

                mClickListener?.setTimer(i, mTimer, mLayout, mImage, mDeleteBtn, mSetLimitBtn, position)
            } else {
                // Holders are recycled, so every view changed in the countdown branch is reset
                // here; otherwise a reused row would keep disabled buttons and the timer image.
                mImage.visibility = View.GONE
                mDeleteBtn.isEnabled = true
                mSetLimitBtn.isEnabled = true
                mTimer.visibility = View.GONE
                mLayout.visibility = View.GONE
            }

        }

    }
}
