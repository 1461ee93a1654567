/*
 * Runs the manual bank-transfer screen on top of the layout that BankTransferFragment inflates. It
 * adds the amount hint, the input watchers and the continue button, and hands the breakup, popup
 * and keyboard decisions to a RemitBreakUpHelper, which reads the form through the
 * RemitHelperInterface getters below. Text edits and IFSC validation both go through
 * handleButtonState to enable or disable continue. mRemitHelper is only created at the end of
 * onCreateView, so onClick, onPause and canShowKeyboard depend on that having run first.
 */
package com.lorvinor.olamoney.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.utils.RemitBreakUpHelper
import com.lorvinor.olamoney.viewModels.BankTransferVM
import com.lorvinor.olamoney.viewModels.BeneficiaryVM
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter
import com.lorvinor.olamoneyrest.models.BankBeneficiaryRecord
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.AccountSummary
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

class RemitFragment : BankTransferFragment(), View.OnClickListener, RemitBreakUpHelper.RemitHelperInterface {

    private lateinit var mRemitHelper: RemitBreakUpHelper
    private lateinit var mAmountInfoView: View
    private lateinit var mcheckbox: CheckBox
    private lateinit var mBeneficiaryVM: BeneficiaryVM
    /**
     * Holds the last non-error add-beneficiary result; the shown code only writes it.
     */
    private var validatedBeneficiaryOtp: ValidateBeneficiaryOtp? = null

    private val mAddBeneficiaryObserver =
        Observer<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>>> { result ->
            result.contentIfNotHandled?.let { response: NetworkStatus<ValidateBeneficiaryOtp> ->
                if (response !is NetworkStatus.Error) {
                    // Any response that is not an Error is expected to carry a body, and a null
                    // body throws here.
                    validatedBeneficiaryOtp = response.body!!
                }
            }
        }

    /**
     * Observe to update the Balance in Remit Fragment Home
     */
    private val mBalanceUpdateObserver =
        Observer<OneTimeEvent<NetworkStatus<AccountSummary>>> { result ->
            result.contentIfNotHandled?.let {
                // The popup is reset only when the event still has unhandled content.
                mRemitHelper.resetPopupWindow()
            }
        }


    /**
     * Tapping a bank record in recents moves the shared transfer state into a beneficiary remit
     * with that record's details; other record types are ignored.
     */
    private val mBankRecentsClickListener = RecentsAdapter.RecentsClickListener { record ->
        if (record is BankBeneficiaryRecord) {
            mBankTransferVm.setOngoingStatus(BankTransferVM.RemitFragmentState
                .StartBeneficiaryRemit(record.beneficiaryId,
                        record.desc, record.accountNumber, record.ifscCode, record.bankName))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        rootView?.let {
            val amount = it.findViewById<TextView>(R.id.enter_amount_hint)
            mcheckbox = it.findViewById(R.id.add_beneficiary_checkbox)
            mAmountInfoView = it.findViewById(R.id.amount_hint_image)
            setTitle(R.string.bank_transfer_label)
            showAmountSection()
            mBeneficiaryLayout.setBankBeneficiaryClickListener(mBankRecentsClickListener)

            // A value of -1 means no known balance, so the hint keeps its layout text; a balance
            // of 2500 shows as "2500".
            val currentBalance = OMSessionInfo.getInstance().cashBalance.toInt()
            if (currentBalance != -1) {
                amount.text = getString(R.string.enter_amount_hint_text, currentBalance.toString())
            }

            //Re-evaluate the continue button whenever any of the inputs changes

            mAccountNumberEdit?.addTextChangedListener(mButtonStateTextWatcher)
            // The confirm field gets the same watcher, so clearing it disables continue.
            mConfirmAccountNumberEdit.addTextChangedListener(mButtonStateTextWatcher)
            mAccountNameEdit.addTextChangedListener(mButtonStateTextWatcher)
            mIfscEdit.addTextChangedListener(mButtonStateTextWatcher)
            mAmountEdit.addTextChangedListener(mButtonStateTextWatcher)


            mAmountInfoView.setOnClickListener(this)
            mContinueButton.setText(R.string.continue_text)
            mContinueButton.setOnClickListener(this)
            // The balance is requested here, and each update event then resets the helper's popup
            // through mBalanceUpdateObserver.
            mBankTransferVm.getAllBalance(requireContext())

            mBankTransferVm.mBalanceUpdateEvent.observe(this, mBalanceUpdateObserver)

            mBeneficiaryVM = ViewModelProvider(requireActivity()).get(BeneficiaryVM::class.java)
            mBeneficiaryVM.mAddBeneficiaryResponse.observe(this, mAddBeneficiaryObserver)

            // Built last so that mAmountEdit and both view models already exist when the helper
            // receives them.
            mRemitHelper = RemitBreakUpHelper(this, mAmountEdit, mBankTransferVm, mBeneficiaryVM, viewLifecycleOwner)
        }
        return rootView
    }

    override fun onClick(v: View) {
        if (v.id == R.id.continue_button) {
            // The breakup is fetched on every continue press, with the current IFSC error flag,
            // whether or not the checkbox is ticked.
            mRemitHelper.fetchBreakUp(mIfscError)
            if (mcheckbox.isChecked) {
                val AccountNumber = mAccountNumberEdit!!.getText().toString()
                val Name = mAccountNameEdit.getText().toString()
                val IfscCode = mIfscEdit.getText().toString()
                // Saving the entered account as a beneficiary runs alongside the breakup fetch,
                // with "p2bank" passed as a literal.
                mBeneficiaryVM.addBeneficiary(AccountNumber, Name,
                        IfscCode, mBankName, "p2bank", requireContext(), true)
            }
        }

        if (v.id == R.id.amount_hint_image) {
            mRemitHelper.showBalanceBreakup(mAmountInfoView)
        }
    }

    override fun onPause() {
        super.onPause()
        // Dismissing on pause keeps the breakup popup from staying open after the screen is no
        // longer active.
        mRemitHelper.dismissPopupWindow()
    }

    /**
     * Lets the remit helper decide whether the keyboard can be shown
     */
    override fun canShowKeyboard(): Boolean {
        return mRemitHelper.canShowKeyboard()
    }

    private val mButtonStateTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            handleButtonState()
        }
    }

    private fun handleButtonState() {
        //Text field should have some length
        val amount = mAmountEdit.text.toString()
        // An empty amount maps to -1, which fails the >= 0 check below; text that is not a valid
        // Int makes toInt throw.
        val amountInInt = if (!TextUtils.isEmpty(amount)) amount.toInt() else -1

        // Only emptiness is checked for the account fields; e.g. amount "0" with all fields filled
        // and no IFSC error enables continue, while amount "" disables it.
        mContinueButton.isEnabled = !TextUtils.isEmpty(mAccountNumberEdit?.text)
                && !TextUtils.isEmpty(mConfirmAccountNumberEdit.text)
                && !TextUtils.isEmpty(mAccountNameEdit.text)
                && !mIfscError && amountInInt >= 0
    }

    /**
     * Re-runs the check after IFSC validation, because mIfscError can change without any text
     * edit.
     */
    override fun onIfscValidated() {
        handleButtonState()
    }

    /**
     * Helper implementations for RemitHelper
     */
    override val isFragmentAdded: Boolean
        get() = isAdded
    override val fragmentContext: Context?
        get() = context
    override val attachedActivity: Activity?
        get() = activity
    override val thisFragmentManager: FragmentManager
        get() = childFragmentManager
    override val accountName: String
        get() = mAccountNameEdit.getText().toString()
    /**
     * If mAccountNumberEdit is null, toString on the null result yields the text "null".
     */
    override val accountNumber: String
        get() = mAccountNumberEdit?.getText().toString()
    override val confirmAccountNumber: String
        get() = mConfirmAccountNumberEdit.getText().toString()
    override val ifscCode: String
        get() = mIfscEdit.getText().toString()
    /**
     * Always 0 on this manual-entry path, because no saved beneficiary is selected.
     */
    override val beneficiaryId: Long
        get() = 0L
    /**
     * A null mBankName is reported as an empty string.
     */
    override val bankName: String
        get() = mBankName ?: ""

    companion object {
        @JvmStatic
        fun newInstance(ifsc: String?): RemitFragment {
            val fragment = RemitFragment()
            val args = Bundle()
            if (!TextUtils.isEmpty(ifsc)) {
                args.putString("ifsc", ifsc)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
