/*
 * Shows a bill-payment receipt in a bottom-sheet dialog. When the view is created it binds the
 * layout, gets two view models scoped to the host activity, asks the BBPS view model to fetch the
 * receipt and observes that view model's receipt LiveData. A success status fills two containers
 * with key/value rows built from the receipt's amount data and reference numbers, while an error
 * status shows a generic error. Because both view models belong to the activity, their state is
 * shared with anything else in that activity that uses them.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.databinding.DialogBillDetailsConfirmBinding
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel
import com.lorvinor.olamoneyrest.utils.BBPSUtils

class ShowTransactionDetailBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView; the receipt observer and the click handler both rely on it being
     * set there.
     */
    private lateinit var mDataBinding: DialogBillDetailsConfirmBinding
    private var layoutModel: BottomSheetProgressViewModel? = null
    private var mBbpsViewModel: BBPSViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Any exception during setup is logged and swallowed, and the method still goes on to
        // return the binding root.
        try {
            mDataBinding = DialogBillDetailsConfirmBinding.inflate(inflater, container, false)
            // The activity scope means this instance, and the receipt it fetches, outlive the
            // dialog and are shared across the activity.
            mBbpsViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
            layoutModel = ViewModelProvider(requireActivity()).get(BottomSheetProgressViewModel::class.java)
            mDataBinding.model = layoutModel
            mDataBinding.lifecycleOwner = this
            mDataBinding.executePendingBindings()
            mBbpsViewModel?.fetchReceipt()
            setObservers()
            mDataBinding.btnOkay.setOnClickListener(this)
            // Disables dismissal by tapping outside the sheet; the okay button dismisses it
            // through onClick.
            dialog?.setCanceledOnTouchOutside(false)
        } catch (e: Exception) {
            Log.e("Exception: ", e.message.toString())
        }

        return mDataBinding.root
    }

    private fun setObservers() {
        mBbpsViewModel?.mReceiptResponse?.observe(this, mReceiptObserver)
    }

    /**
     * Acts only when contentIfNotHandled returns a status; a null result does nothing, and any
     * status other than Success or Error falls through the when unhandled.
     */
    val mReceiptObserver = Observer<OneTimeEvent<NetworkStatus<BillReceiptResponse>>> {
        it.contentIfNotHandled?.let { status ->
            when (status) {
                is NetworkStatus.Success -> {
                    setReceiptData(status.body)
                }
                is NetworkStatus.Error -> {
                    BBPSUtils.showGenericError(
                        context,
                        status.error?.header,
                        status.error?.message
                    )
                }
            }
        }
    }

    /**
     * A null response leaves the existing rows untouched.
     */
    private fun setReceiptData(receiptResponse: BillReceiptResponse?) {
        receiptResponse?.let {
            val amountData = it.amountData
            val vi = layoutInflater
            // Clearing first keeps rows from piling up if another success event arrives.
            mDataBinding.billDetails.removeAllViews()

            // Each entry inflates a row, but the row is added only if its name matches one of the
            // labels below, so unknown names produce no row. Rows appear in the order of
            // amountData, not in the order of the checks.
            amountData.forEach { keyValue ->

                val v: View = vi.inflate(R.layout.sheet_details_item, mDataBinding.billDetails, false)

                // These first four names must match exactly, but the later three ignore case. For
                // example, "paid VIA" is shown as "Paid via", while "tax" is skipped.
                if (keyValue.name == "Amount") {
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_key).text = "Amount"
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_value).text = keyValue.value
                    mDataBinding.billDetails.addView(v)
                } else if (keyValue.name == "Convenience Charges"){
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_key).text = "Convenience Charges"
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_value).text = keyValue.value
                    mDataBinding.billDetails.addView(v)
                }

                if (keyValue.name == "Tax") {
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_key).text = "Tax"
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_value).text = keyValue.value
                    mDataBinding.billDetails.addView(v)
                }

                if (keyValue.name == "Total Amount") {
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_key).text = "Total Amount"
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_value).text = keyValue.value
                    mDataBinding.billDetails.addView(v)
                }


                // The received value is replaced with "--" whatever it contains.
                if (keyValue.name.equals("Paid on", true)) {
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_key).text = "Paid on"
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_value).text = "--"
                    mDataBinding.billDetails.addView(v)

                }

                if (keyValue.name.equals("Paid via", true)) {
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_key).text = "Paid via"
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_value).text = keyValue.value
                    mDataBinding.billDetails.addView(v)
                }

                if (keyValue.name.equals("Transaction ID", true)) {
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_key).text = "Transaction ID"
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_value).text = keyValue.value
                    mDataBinding.billDetails.addView(v)
                }

            }

            val refNumbers = it.refNumbers
            val vRef = layoutInflater
            mDataBinding.receiptDetails.removeAllViews()
            // Only "Biller" and "Customer Name" (exact case) become rows; every other reference
            // entry is skipped.
            refNumbers.forEach { keyValue ->

                val v: View = vRef.inflate(R.layout.sheet_details_item, mDataBinding.receiptDetails, false)

                // The biller entry is relabelled "Operator" on screen.
                if (keyValue.name == "Biller") {
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_key).text = "Operator"
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_value).text = keyValue.value
                    mDataBinding.receiptDetails.addView(v)
                } else if (keyValue.name == "Customer Name"){
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_key).text = "Customer name"
                    v.findViewById<AppCompatTextView>(R.id.tv_detail_value).text = keyValue.value
                    mDataBinding.receiptDetails.addView(v)
                }

            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Any other clicked view id is ignored.
            R.id.btn_okay -> dialog?.dismiss()
        }
    }
}
