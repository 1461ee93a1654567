/*
 * Renders server-described bill-payment input fields into a LinearLayout and shows the related
 * error, bill-breakdown, confirmation and progress dialogs. State lives in the companion object
 * and is shared by every caller. setInputFields rebuilds the list of autocomplete helpers, and
 * cacheUserInput later walks that list, so only fields from the most recent render are cached. The
 * progress dialog is one shared instance: showProgressDialog creates or reuses it, and
 * stopProgressDialog dismisses it and clears the reference. validateEnteredAmount turns user-typed
 * amount text into a rounded Double.
 */
package com.lorvinor.olamoneyrest.utils

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.InputField
import com.lorvinor.olamoneyrest.utils.inputcaching.AutoInputTextHelper

import java.util.Locale

class BBPSUtils {
    companion object {
        /**
         * Holds one helper per rendered field whose inflater context was non-null; it is cleared
         * at the start of each setInputFields call.
         */
        private val mAutoInputTextHelperList : MutableList<AutoInputTextHelper> = mutableListOf()
        /**
         * Shared across all screens using these helpers; it is null after stopProgressDialog, or
         * before any progress dialog was shown.
         */
        var mProgressAlertDialog : AlertDialog? = null
        fun setInputFields(context: Context,
                           inflater : LayoutInflater,
                           linearLayout: LinearLayout,
                           inputList: List<InputField>,
                           margin : Int,
                           showNumber : Boolean,
                           showAmount : Boolean,
                           textWatcher: TextWatcher) {
            // Clearing views and helpers together keeps repeated calls from stacking old fields or
            // caching values from fields that are no longer on screen.
            linearLayout.removeAllViews()
            mAutoInputTextHelperList.clear()
            // A field whose name contains "Mobile Number" (any case) is skipped unless showNumber
            // is true; for example, "Bill Amount" with showAmount true is skipped as well.
            inputList.forEachIndexed { pos, value ->
                if(!value.name.contains("Mobile Number", true) || showNumber) {
                    // amount fields are only added when showAmount is false
                    if(!value.name.contains("amount",true) || !showAmount) {
                        val inputTextView = inflater.inflate(R.layout.input_from_cache, linearLayout, false)
                        val mTextInputLayout = inputTextView.findViewById<View>(R.id.enter_cache_layout) as TextInputLayout
                        val mAutoCompleteTextView = inputTextView.findViewById<View>(R.id.edit_text) as AutoCompleteTextView
                        if (mAutoCompleteTextView != null) {
                            // Assigning a new array replaces any filters set in the layout, so the
                            // field's options.maxLength becomes the only length limit.
                            mAutoCompleteTextView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(value.options.maxLength))
                            mAutoCompleteTextView.maxLines = 1
                            mAutoCompleteTextView.addTextChangedListener(textWatcher)
                            // A name or label such as "Due Date (YYYY-MM-DD)" gets a date
                            // keyboard; every other field gets plain text input.
                            if(value.name.contains("YYYY-MM-DD", true) || value.label.contains("YYYY-MM-DD", true)){
                                mAutoCompleteTextView.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
                            }else{
                                mAutoCompleteTextView.inputType = InputType.TYPE_CLASS_TEXT
                            }
                            if (inflater.context != null)
                                // Each helper is tied to the field's label; cacheUserInput later
                                // calls addRecentInput on it.
                                mAutoInputTextHelperList.add(AutoInputTextHelper(mAutoCompleteTextView, inflater.context, R.layout.individual_text_input_layout, value.label))
                            value.listOptions?.let {
                                if (it.isNotEmpty())
                                    // Prefills the field with the first list option; an empty list
                                    // leaves it blank.
                                    mAutoCompleteTextView.setText(value.listOptions!![0])
                            }
                            value.description?.let{
                                if (it.isNotEmpty()) {
                                    // The description view is shown only for a non-empty
                                    // description; otherwise it keeps the layout's default
                                    // visibility.
                                    val tvDesc = inputTextView.findViewById<TextView>(R.id.tvDesc)
                                    tvDesc.visibility = View.VISIBLE
                                    tvDesc.text = it
                                }
                            }
                        }
                        mTextInputLayout.hint = value.label
                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        layoutParams.setMargins(0, 0, 0, 0)
                        // pos is the index in inputList, including skipped entries, so if entry 0
                        // was skipped, the first visible field still gets the top margin.
                        if (pos > 0)
                            layoutParams.setMargins(0, margin, 0, 0)
                        linearLayout.addView(inputTextView, layoutParams)
                    }
                }
            }
        }

        /**
         * Call this only after setInputFields; it stores the current text of each field from that
         * latest render.
         */
        fun cacheUserInput(){
            mAutoInputTextHelperList.forEach {
                it.addRecentInput()
            }
        }

        fun showGenericError( mContext: Context?,  title:String?,  message:String?){
            if(mContext != null){
                // Declared before the listener so the click lambda can capture it and dismiss the
                // dialog once it is assigned.
                var mBottomSheetDialog: BottomSheetDialog? = null
                val genericBottomSheet = CommonUtils.getInterventionSheetView(
                    mContext,
                    BottomSheetViewBuilder()
                        .setImageResource( R.drawable.om_error )
                        .setHeader(if(TextUtils.isEmpty(title))"Something Went Wrong" else title)
                        .setMessage(if(TextUtils.isEmpty(message)) "we are facing some issue at the moment" else message)
                        .setButton("Got it", true))
                    ?: return
                mBottomSheetDialog = CommonUtils.showAsBottomSheet(mContext,
                    genericBottomSheet, genericBottomSheet.findViewById(R.id
                        .cta_btn_green), View.OnClickListener {
                        mBottomSheetDialog?.dismiss()
                    }, null)
                // With cancel and outside-touch disabled, the "Got it" button is the only way to
                // close the sheet.
                mBottomSheetDialog?.setCanceledOnTouchOutside(false)
                mBottomSheetDialog?.setCancelable(false)
            }
        }

        /**
         * Both buttons dismiss the sheet first and then pass the clicked button view to
         * btnHandler, so the caller can tell them apart by id. The grey button is added only when
         * negativebtnText is non-null.
         */
        fun showBottomBillSheet( mContext: Context?,
                                billChargeResponse: BillChargeResponse?,
                                header: String,
                                message: String,
                                positivebtnText: String,
                                negativebtnText: String?, btnHandler: View.OnClickListener){
            if(mContext != null){
                var mBottomSheetDialog: BottomSheetDialog? = null
                val orderedList = getOrderedListOfBillResponse(billChargeResponse)
                val bottomSheetBuilder = BottomSheetViewBuilder()
                    .setHeader(header)
                    .setMessage(message)
                    .setButton(positivebtnText, true)
                        .setDetails(orderedList)
                if (negativebtnText != null ){
                    bottomSheetBuilder.addButton(negativebtnText, false)
                }
                val taskSheetView = CommonUtils.getInterventionSheetView(
                    mContext, bottomSheetBuilder) ?: return
                mBottomSheetDialog = CommonUtils.showAsBottomSheet(mContext,
                    taskSheetView, taskSheetView.findViewById(R.id.cta_btn_green), View.OnClickListener {
                        mBottomSheetDialog?.dismiss()
                            btnHandler.onClick(taskSheetView.findViewById(R.id.cta_btn_green))
                        }, taskSheetView.findViewById(R.id.cta_btn_grey), View.OnClickListener {
                    mBottomSheetDialog?.dismiss()
                    btnHandler.onClick(taskSheetView.findViewById(R.id.cta_btn_grey))
                }, null)
                mBottomSheetDialog?.setCancelable(false)
                mBottomSheetDialog?.setCanceledOnTouchOutside(false)
            }
        }

        fun showConfirmBillBottomSheet( mContext: Context?,
                                        view: View,
                                        btnPreceedPay:View,
                                        btnPreceedPayHandler: View.OnClickListener,){
            if(mContext != null){
                // Unlike the other sheets, this one can be closed by back press or an outside
                // touch.
                val confirmSpendDialog = CommonUtils.showAsBottomSheet(mContext, view, btnPreceedPay, btnPreceedPayHandler, null, null, null)
                confirmSpendDialog?.setCancelable(true)
                confirmSpendDialog?.setCanceledOnTouchOutside(true)
            }
        }

        /**
         * Rows always come in this fixed order; with a null response or null fields, each value
         * becomes the string "null".
         */
        private fun getOrderedListOfBillResponse(billChargeResponse: BillChargeResponse?) : MutableList<Pair<String, String>> {
            return mutableListOf(Pair("Amount", billChargeResponse?.amount.toString()),
                Pair("Convenience Charges", billChargeResponse?.convenienceCharges.toString()),
                Pair("Tax", billChargeResponse?.tax.toString()),
                Pair("Total Amount", billChargeResponse?.totalAmount.toString()))
        }

        fun showProgressDialog(context: Context?, displayText: String?){
            context?.let {
                // A dialog that is already showing is replaced so the new text appears. A dialog
                // that exists but is hidden is reused and keeps its earlier text.
                if(mProgressAlertDialog?.isShowing == true) {
                    mProgressAlertDialog?.dismiss()
                    mProgressAlertDialog = null
                }
                if(mProgressAlertDialog == null) {
                    mProgressAlertDialog = LollipopAlertDialog.showProgressDialogWithMessage(
                        context,
                        if(TextUtils.isEmpty(displayText))"Please wait..." else displayText) }
                mProgressAlertDialog?.show()
                mProgressAlertDialog?.setCancelable(false)
                mProgressAlertDialog?.setCanceledOnTouchOutside(false)
            }
        }

        fun stopProgressDialog(){
            mProgressAlertDialog?.dismiss()
            mProgressAlertDialog = null
        }

        /**
         * Returns 0.0 for blank or unparsable text. Otherwise it rounds through String.format; for
         * example, "12.3456" with uptoDecimal 2 gives "12.35", which becomes 12.35.
         */
        fun validateEnteredAmount(amount: String, uptoDecimal : Int = 2) : Double {
            if(amount.trim().isEmpty())
                return 0.0
            val doubleAmount = amount.toDoubleOrNull() ?: 0.0
            return if (doubleAmount != 0.0) {
                val roundedStringAmount = doubleAmount.let{
                    String.format(Locale.US, "%." + uptoDecimal + "f", doubleAmount)
                }
                roundedStringAmount.toDouble()
            }else{
                doubleAmount
            }
        }
    }
}
