/*
 * Shows a bottom sheet with two amount strings taken from the fragment arguments and an OK button
 * that closes it. onCreate sets the custom style first, and onCreateView then inflates the
 * binding, fills both labels and routes button clicks to this fragment's onClick.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.databinding.AmountPayableBottomsheetBinding

class AmountpayableBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView, so it must not be read before the view is created.
     */
    private lateinit var mDataBinding: AmountPayableBottomsheetBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mDataBinding = AmountPayableBottomsheetBinding.inflate(inflater, container, false)
        // If an argument is absent, Kotlin's nullable toString() shows the text "null". The
        // original label shows the bill amount, the total the amount being paid.
        mDataBinding.billOriginalBillAmount.text = arguments?.getString("Bill_amount").toString()
        // The total payable label takes the "Convenience_charges" argument.
        mDataBinding.billTotalPayableAmount.text = arguments?.getString("Convenience_charges").toString()
        mDataBinding.billOkButton.setOnClickListener(this)
        dialog?.setCanceledOnTouchOutside(false)
        return mDataBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, which is why it sits here and not in
        // onCreateView.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AmountpayableFragment)
    }

    override fun onClick(v: View?) {
        // The id check means only the OK button dismisses the sheet; a click from any other view
        // does nothing.
        if (v?.id == R.id.bill_ok_button) {
            dialog?.dismiss()
        }
    }
}
