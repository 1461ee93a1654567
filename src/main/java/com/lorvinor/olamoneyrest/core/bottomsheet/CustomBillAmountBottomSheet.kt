/*
 * Shows a bottom sheet where the user types a custom bill amount, with the total bill and the
 * minimum amount taken from the fragment arguments "amount" and "min_amount". A text watcher on
 * the input enables the confirm button only while the entered whole number reaches the minimum.
 * onClick then hands the text to the Custominterface set through setListner. The host must call
 * setListner before the user confirms, or the confirm click falls through to the red error state.
 * Launch, confirm and cancel events are tagged with the service type from the activity-scoped
 * BBPSViewModel.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.databinding.CustomAmountPopupWindowBinding
import com.lorvinor.olamoneyrest.interfaces.Custominterface
import com.lorvinor.olamoneyrest.utils.EventTagger

class CustomBillAmountBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Obtained from the activity's ViewModelProvider in onCreateView, so it is the instance the
     * hosting activity shares; only its mServiceType is read here, for event tags.
     */
    lateinit var mViewModel: BBPSViewModel
    /**
     * Stays null until setListner is called; until then confirm cannot succeed and cancel only
     * dismisses.
     */
    private var minterface: Custominterface? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
        EventTagger.tagBBPSServiceEvent(
            "bbps_custom_amount_popup_launch", mViewModel.mServiceType, context,
            OlaMoneyActivity.TAG
        )
        mDataBinding = CustomAmountPopupWindowBinding.inflate(inflater, container, false)

        // Focus goes to the amount field as soon as the view is built.
        mDataBinding.billCustomAmountInput.requestFocus()

        mDataBinding.billCustomAmountInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var inputAmount = -1
                // The watcher reads the field's full text rather than s, and it reads mMinAmtToPay
                // on each change, so that field must already be set; onCreateView sets it right
                // after adding this watcher, before any typing.
                val mCustomInputAmount = mDataBinding.billCustomAmountInput.text.toString()
                // Text equal to the word "null" is handled like an empty field and disables
                // confirm.
                if (mCustomInputAmount.isNotEmpty() && mCustomInputAmount != "null") {
                    try {
                        inputAmount = mCustomInputAmount.toInt()
                    } catch (e: NumberFormatException) {
                        // non-integer input keeps the confirm button disabled
                    }
                    // The minimum keeps its fraction. For example, "150.75" needs 151 or more to
                    // enable confirm.
                    mDataBinding.billConfirmButton.isEnabled =
                        inputAmount >= mMinAmtToPay.toDouble()
                } else {
                    mDataBinding.billConfirmButton.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Read once here; when "min_amount" or "amount" is absent, toString on the null gives the
        // text "null", and that text is what gets stored and shown.
        val arguments = arguments
        mMinAmtToPay = arguments?.getString("min_amount").toString()
        mDataBinding.billActuallamount.text =
            getString(R.string.total_bill, arguments?.getString("amount").toString())
        mDataBinding.billMinAmount.text =
            getString(R.string.Minimum_amount) + " " + mMinAmtToPay
        mDataBinding.billConfirmButton.setOnClickListener(this)
        // Confirm starts disabled, and only the watcher turns it on.
        mDataBinding.billConfirmButton.isEnabled = false
        mDataBinding.billCancelButton.setOnClickListener(this)
        // Touches outside do not close the sheet, so it closes only through confirm or cancel.
        dialog?.setCanceledOnTouchOutside(false)
        return mDataBinding.root
    }

    /**
     * Must be called by the host before the user confirms; a later call replaces the earlier
     * listener.
     */
    fun setListner(listener: Custominterface) {
        minterface = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the style in onCreate applies it before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragment)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bill_confirm_button -> {
                EventTagger.tagBBPSServiceEvent(
                    "bbps_custom_amount_popup_confirm_click", mViewModel.mServiceType,
                    context, OlaMoneyActivity.TAG
                )
                // Success needs a listener, non-empty text and a value of at least 0; the minimum
                // itself is enforced only through the button's enabled state.
                if (minterface != null) {
                    if (!TextUtils.isEmpty(mDataBinding.billCustomAmountInput.text.toString())) {
                        if (mDataBinding.billCustomAmountInput.text.toString()
                                .toDouble() >= 0
                        ) {
                            // The listener gets the literal "true" plus the raw text, for example
                            // "200", not a parsed number.
                            minterface!!.onbuttonclick(
                                "true",
                                mDataBinding.billCustomAmountInput.text.toString()
                            )
                            mstring = mDataBinding.billCustomAmountInput.text.toString()
                            dialog?.dismiss()
                            // The keyboard is hidden after dismissal, using the clicked view's
                            // window token.
                            val mview = activity
                                ?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?

                            mview?.hideSoftInputFromWindow(v.windowToken, 0)
                            return
                        }
                    }
                }
                // Any failed check marks the minimum label and the input red, and clearing the
                // text makes the watcher disable confirm again.
                mDataBinding.billMinAmount.setTextColor(Color.RED)
                mDataBinding.billCustomAmountInput.backgroundTintList =
                    ColorStateList.valueOf(Color.RED)
                mDataBinding.billCustomAmountInput.text.clear()
            }

            R.id.bill_cancel_button -> {
                // The listener, when set, is told before the sheet closes; the cancel event is
                // tagged last.
                minterface?.oncancelbutton()
                dialog?.dismiss()
                val mview = activity
                    ?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                mview.hideSoftInputFromWindow(v.windowToken, 0)
                EventTagger.tagBBPSServiceEvent(
                    "bbps_custom_amount_popup_cancel_click", mViewModel.mServiceType, context,
                    OlaMoneyActivity.TAG
                )
            }
        }
    }

    private lateinit var mDataBinding: CustomAmountPopupWindowBinding
    private lateinit var mMinAmtToPay: String
    /**
     * Holds the last confirmed text; it is set only on a successful confirm.
     */
    private var mstring: String? = null
}
