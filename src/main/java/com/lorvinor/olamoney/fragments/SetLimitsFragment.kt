/*
 * Shows a screen for setting a beneficiary's monthly transfer amount limit and monthly transaction
 * count. newInstance packs the beneficiary details and existing values into arguments, which
 * setLimitsScreenViews reads to fill the header and prefill the two fields. A shared text watcher
 * enables the save button and tags analytics once per field. The save button validates the input
 * and opens a confirm dialog, whose positive click shows a progress dialog and calls
 * BeneficiaryVM.updateBeneficiary. The result comes back through the view model's
 * mAddBeneficiaryResponse LiveData to mBeneficiaryUpdateObserver, which closes the progress dialog
 * and reports failures.
 */
package com.lorvinor.olamoney.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoney.utils.Utils
import com.lorvinor.olamoney.viewModels.BeneficiaryVM
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog

/**
 * Handles clicks for both info icons and the save button itself; the view must be built by
 * setLimitsScreenViews before any other member runs, since the lateinit fields are assigned there.
 */
class SetLimitsFragment() : Fragment(),View.OnClickListener {
    /**
     * Ensures "Entered maximum number of transactions" is tagged at most once per fragment
     * instance.
     */
    private var mTransactionCountEventSent = false
    lateinit private var mMonthlyTransferLimitEdit: EditText
    lateinit private var mMonthlyTransactionsLimitEdit: EditText
    lateinit private var mMonthlyTransferLimitLayout : TextInputLayout
    lateinit private var mMonthlyTransactionsLimitLayout : TextInputLayout
    lateinit private var mSetLimitsBtn: Button
    lateinit private var mMonthlyTransferInfoImage: ImageView
    lateinit private var mMonthlyTransactionsInfoImage: ImageView
    lateinit private var mBeneficiaryVM: BeneficiaryVM
    /**
     * Read from arguments and sent unchanged to updateBeneficiary on save.
     */
    private var mBeneficiaryId: Long = 0
    private var mTransferLimitEventSent = false
    /**
     * Assigned when the save dialog is confirmed and closed by dismissProgressDialog once the
     * observer gets a result.
     */
    private var mProgressDialog: AlertDialog? = null
    /**
     * -1 means no existing value. A value of 0 or more prefills the field, and clearing that field
     * then blocks saving.
     */
    private var mOldLimit = -1L
    private var mOldCount = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_set_limits, container, false)

        // All view lookup and listener wiring happens in the helper, which returns the same
        // inflated view.
        return setLimitsScreenViews(view)
    }

    private fun setLimitsScreenViews(view: View): View {
        var beneficiaryName: String? = null
        var beneficiaryNumber: String? = null
        var beneficiaryType: String? = null
        var beneficiaryBank: String? = null

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val beneficiaryLogo: ImageView = view.findViewById<ImageView>(R.id.beneficiary_logo)
        val beneficiaryNameTextView: TextView = view.findViewById<TextView>(R.id.beneficiary_name)
        val beneficiaryNumberTextView: TextView = view.findViewById<TextView>(R.id.beneficiary_id)

        mMonthlyTransferLimitEdit = view.findViewById<EditText>(R.id.monthly_transfer)
        mMonthlyTransactionsLimitEdit = view.findViewById<EditText>(R.id.max_transactions)
        mMonthlyTransferLimitLayout = view.findViewById(R.id.monthly_transfer_layout)
        mMonthlyTransactionsLimitLayout = view.findViewById(R.id.max_transactions_layout)
        mMonthlyTransferInfoImage = view.findViewById<ImageView>(R.id.hint_image_monthly_transfer_limit)
        mMonthlyTransactionsInfoImage = view.findViewById(R.id.hint_image_max_transactions)
        mSetLimitsBtn = view.findViewById(R.id.set_limits_btn)

        // Keys match the ones newInstance writes, so a fragment created another way keeps the
        // defaults above for any missing argument.
        val bundle: Bundle? = arguments
        if (bundle != null) {
            beneficiaryName = bundle.getString(BENEFICIARY_NAME)
            beneficiaryNumber = bundle.getString(BENEFICIARY_NUMBER)
            mBeneficiaryId = bundle.getLong(BENEFICIARY_ID)
            beneficiaryType = bundle.getString(BENEFICIARY_TYPE)
            beneficiaryBank = bundle.getString(BANK_NAME)
            mOldLimit = bundle.getLong(EXISTING_LIMIT)
            mOldCount = bundle.getInt(EXISTING_COUNT)
        }

        toolbar.setNavigationOnClickListener { handleBackPress() }

        // Registered with viewLifecycleOwner, so the callback is removed when this view is
        // destroyed. System back and the toolbar arrow both pop the back stack.
        val onBackPressedCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            }
        requireActivity().getOnBackPressedDispatcher()
            .addCallback(viewLifecycleOwner, onBackPressedCallback)

        val res = resources
        val density = res.displayMetrics.density
        // Sizes are converted to pixels with the screen density; for example, at density 2.0 the
        // values passed are 80f and 40f.
        Utils.setBeneficiaryImage(
            context,
            beneficiaryType,
            beneficiaryBank,
            beneficiaryName,
            beneficiaryNumber,
            beneficiaryLogo,
            (40 * density),
            (20 * density)
        )

        // With no name, the number moves into the name row and the second row is hidden.
        if (!TextUtils.isEmpty(beneficiaryName)) {
            beneficiaryNameTextView.text = beneficiaryName
            beneficiaryNumberTextView.setVisibility(View.VISIBLE)
            beneficiaryNumberTextView.text = beneficiaryNumber
        } else {
            beneficiaryNameTextView.text = beneficiaryNumber
            beneficiaryNumberTextView.setVisibility(View.GONE)
        }

        // The hint switches to its label form before prefilling, so it matches a filled field. The
        // focus listeners below then swap between the label hint and the prompt hint.
        if (mOldLimit >= 0) {
            mMonthlyTransferLimitLayout.setHint(getString(R.string.monthly_limit))
            mMonthlyTransferLimitEdit.setText(mOldLimit.toString())
        }

        if (mOldCount >= 0) {
            mMonthlyTransactionsLimitLayout.setHint(getString(R.string.max_transactions))
            mMonthlyTransactionsLimitEdit.setText(mOldCount.toString())
        }


        // On focus loss the prompt hint returns only if the field is empty; a field with text
        // keeps the label hint.
        mMonthlyTransferLimitEdit.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) {
                mMonthlyTransferLimitLayout.setHint(getString(R.string.monthly_limit))
            } else {
                if (TextUtils.isEmpty(mMonthlyTransferLimitEdit.getText().toString())) {
                    mMonthlyTransferLimitLayout.setHint(getString(R.string.set_monthly_limit))
                }
            }
        }

        // Added after the prefill setText calls, so prefilling neither fires analytics nor changes
        // the button's enabled state until the first edit.
        mMonthlyTransactionsLimitEdit.addTextChangedListener(mLimitsTextWatcher)
        mMonthlyTransferLimitEdit.addTextChangedListener(mLimitsTextWatcher)

        mMonthlyTransactionsLimitEdit.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) {
                mMonthlyTransactionsLimitLayout.setHint(getString(R.string.max_transactions))
            } else {
                if (TextUtils.isEmpty(mMonthlyTransactionsLimitEdit.getText().toString())) {
                    mMonthlyTransactionsLimitLayout.setHint(getString(R.string.set_max_transactions))
                }
            }
        }
        mMonthlyTransferInfoImage.setOnClickListener(this)
        mMonthlyTransactionsInfoImage.setOnClickListener(this)
        // Puts the cursor after any prefilled text. The keyboard request is posted to the view's
        // queue, so it runs after this setup returns.
        mMonthlyTransferLimitEdit.setSelection(mMonthlyTransferLimitEdit.getText().toString().length)
        mMonthlyTransferLimitEdit.post(Runnable { com.lorvinor.olamoneyrest.utils.Utils.showKeyboard(mMonthlyTransferLimitEdit) })
        mSetLimitsBtn.setOnClickListener(this)
        // Scoped to the activity, so this instance is shared with other fragments that ask for it
        // through the same activity.
        mBeneficiaryVM = ViewModelProvider(requireActivity()).get(
            BeneficiaryVM::class.java
        )
        // Observes with the fragment as lifecycle owner. Because events are wrapped in
        // OneTimeEvent, a result already handled is ignored when it is delivered again.
        mBeneficiaryVM.mAddBeneficiaryResponse.observe(
            this,
            mBeneficiaryUpdateObserver
        )
        return view
    }

    private fun handleBackPress() {
        parentFragmentManager.popBackStack()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.hint_image_monthly_transfer_limit) {
            createPopupWindow(
                mMonthlyTransferLimitEdit,
                R.string.monthly_limit_tooltip,
                mMonthlyTransferInfoImage
            )
        } else if (v.id == R.id.hint_image_max_transactions) {
            createPopupWindow(
                mMonthlyTransactionsLimitEdit,
                R.string.monthly_transaction_limit_tooltip,
                mMonthlyTransactionsInfoImage
            )
        } else if (v.id == R.id.set_limits_btn) {
            // -1 stands for "no limit entered" and is sent as-is when the field is empty and no
            // limit existed before.
            var limit: Long = -1
            val limitString = mMonthlyTransferLimitEdit.getText().toString()
            if (!TextUtils.isEmpty(limitString)) {
                limit = limitString.toLong()
                // Values above 100000 are rejected: "150000" shows the toast and stops here, while
                // "100000" passes.
                if (limit > 100000.0) {
                    com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(
                        context, getString(
                            R.string.beneficiary_limit_exceeded,
                            100000.toString()
                        )
                    )
                    return
                }
            } else if (mOldLimit >= 0) {
                com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(
                    context,
                    getString(R.string.please_transaction_limit)
                )
                return
            }

            var count = -1
            val countString = mMonthlyTransactionsLimitEdit.getText().toString()
            if (!TextUtils.isEmpty(countString)) {
                count = countString.toInt()
            } else if (mOldCount >= 0) {
                com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(
                    context,
                    getString(R.string.please_transaction_count)
                )
                return
            }

            // The positive button gets a listener built from the values validated above; cancel
            // has no listener and only closes the dialog.
            LollipopAlertDialog.showAlertDialog(
                context,
                getString(R.string.confirm_beneficiary_set_limit),
                "",
                getString(R.string.save), getSaveClickListener(limit, count),
                getString(R.string.cancel_all_caps), null
            )
        }
    }

    /**
     * The tooltip is as wide as the screen minus a margin; for example, a 1080px screen with a
     * 48px margin gives 1032px.
     */
    private fun createPopupWindow(anchorView: View, textId: Int, imageView: ImageView) {
        val view: View =
            LayoutInflater.from(getContext()).inflate(R.layout.text_tooltip_layout, null, false)
        (view as TextView).setText(textId)

        val res = resources
        val guidelineImageMargin = res.getDimension(R.dimen.margin_tooltip_popup).toInt()

        val popupWindow = PopupWindow(
            view,
            res.displayMetrics.widthPixels - guidelineImageMargin,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow.setOutsideTouchable(true)
        popupWindow.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                com.lorvinor.olamoneyrest.R.drawable.ola_border
            )
        )
        popupWindow.setElevation(4F)
        // any touch closes the tooltip and deselects its info icon
        popupWindow.setTouchInterceptor { view1, event ->
            popupWindow.dismiss()
            imageView.isSelected = false
            true
        }
        // show the popup window
        popupWindow.showAsDropDown(anchorView)
        // The selected icon marks the tooltip as open and is cleared again by the touch
        // interceptor above.
        imageView.isSelected = true
    }


    /**
     * limit and count are captured when the dialog is built, so edits made while it is open do not
     * change what is sent.
     */
    private fun getSaveClickListener(limit: Long, count: Int): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialog, which ->
            mProgressDialog = LollipopAlertDialog.showProgressDialogWithMessage(
                context,
                getString(R.string.please_wait)
            );

            // The result arrives later through mAddBeneficiaryResponse, where
            // mBeneficiaryUpdateObserver closes the progress dialog.
            mBeneficiaryVM.updateBeneficiary(
                mBeneficiaryId,
                limit,
                count,
                requireContext()
            )
        }
    }
    /**
     * Does nothing if no progress dialog was ever shown or it is already closed.
     */
    private fun dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing()) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Hides the keyboard that setLimitsScreenViews opened on the transfer field.
     */
    override fun onDetach() {
        super.onDetach()
        com.lorvinor.olamoneyrest.utils.Utils.hideKeyboard(activity)
    }

    /**
     * Success only tags an analytics event and stays on this screen. Any other status shows an
     * error dialog.
     */
    private val mBeneficiaryUpdateObserver: Observer<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>>> =
        Observer<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>>> { validateBeneficiaryOtpOneTimeEvent: OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>> ->
            val validateBeneficiaryOtpNetworkStatus =
                validateBeneficiaryOtpOneTimeEvent.contentIfNotHandled
            // A null here means the event was already consumed, so nothing is done.
            if (validateBeneficiaryOtpNetworkStatus != null) {
                dismissProgressDialog()
                if (validateBeneficiaryOtpNetworkStatus is NetworkStatus.Success) {
                    EventsManager.tagEvent("Clicked save for Beneficiary limit")
                } else {
                    val errorResponse =
                        validateBeneficiaryOtpNetworkStatus.error
                    var message =
                        if (errorResponse != null) errorResponse.message else null
                    // Falls back to a stock message when there is no error object or it has no
                    // message.
                    if (message == null) {
                        message = getString(R.string.beneficiary_delete_failure_message)
                    }
                    LollipopAlertDialog.showInfoDialog(
                        context,
                        getString(R.string.unable_to_update),
                        message,
                        getString(com.lorvinor.olamoneyrest.R.string.okay), null
                    )
                }
            }
        }

    /**
     * Shared by both fields, so every edit re-reads both fields' current text, whichever one
     * changed.
     */
    private val mLimitsTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            var limit = -1L
            if (!TextUtils.isEmpty(mMonthlyTransferLimitEdit.getText().toString())) {
                limit = mMonthlyTransferLimitEdit.getText().toString().toLong()
            }
            var count = -1
            if (!TextUtils.isEmpty(mMonthlyTransactionsLimitEdit.getText().toString())) {
                count = mMonthlyTransactionsLimitEdit.getText().toString().toInt()
            }

            // Any difference from the old value counts. For example, with mOldLimit 500, typing
            // "5000" tags the event, and so does clearing the field, since -1 differs from 500.
            if (!mTransferLimitEventSent && limit.toLong() != mOldLimit) {
                EventsManager.tagEvent("Entered monthly money transfer limit")
                mTransferLimitEventSent = true
            }
            if (!mTransactionCountEventSent && count != mOldCount) {
                EventsManager.tagEvent("Entered maximum number of transactions")
                mTransactionCountEventSent = true
            }
            // Enabled while either field has text; with both fields empty the button is disabled.
            mSetLimitsBtn.setEnabled(limit >= 0 || count >= 0)
        }
    }

    companion object {
        private const val BENEFICIARY_NAME = "beneficiary_name"
        private const val BENEFICIARY_NUMBER = "beneficiary_number"
        private const val BENEFICIARY_ID = "beneficiary_id"
        private const val BENEFICIARY_TYPE = "beneficiary_type"
        private const val BANK_NAME = "bank_name"
        private const val EXISTING_LIMIT = "limit"
        private const val EXISTING_COUNT = "count"

        /**
         * Builds the fragment with its arguments; pass -1 for limit or count when none exists, so
         * the field starts empty.
         */
        @JvmStatic
        fun newInstance(
            name: String?,
            number: String?,
            beneficiaryId: Long,
            type: String?,
            bankName: String?,
            limit: Long,
            count: Int
        ): SetLimitsFragment {
            val fragment = SetLimitsFragment()
            val args = Bundle()
            args.putString(BENEFICIARY_NAME, name)
            args.putString(BENEFICIARY_NUMBER, number)
            args.putLong(BENEFICIARY_ID, beneficiaryId)
            args.putString(BENEFICIARY_TYPE, type)
            args.putString(BANK_NAME, bankName)
            // Stored under the keys that setLimitsScreenViews reads back into mOldLimit and
            // mOldCount.
            args.putLong(EXISTING_LIMIT, limit)
            args.putInt(EXISTING_COUNT, count)
            fragment.setArguments(args)
            return fragment
        }
    }
}
