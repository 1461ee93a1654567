/*
 * Shows a remittance screen for one bank beneficiary, whose id, name, account number, IFSC code
 * and bank name come only from the arguments that newInstance stores. onCreateView copies those
 * arguments into fields, fills the labels and wires the amount field, the buttons and back
 * navigation. It also builds a RemitBreakUpHelper that gets this fragment as its
 * RemitHelperInterface and reads the beneficiary details through the overridden properties. Those
 * properties return lateinit fields, so reading them before onCreateView has assigned them throws.
 */
package com.lorvinor.olamoney.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.utils.RemitBreakUpHelper
import com.lorvinor.olamoney.viewModels.BankTransferVM
import com.lorvinor.olamoney.viewModels.BeneficiaryVM
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils
import kotlin.jvm.JvmStatic

/**
 * Bundle keys written by newInstance and read back in onCreateView; both sides must use the same
 * key.
 */
private const val BENEFICIARY_ID = "beneficiary_id"
private const val BENEFICIARY_NAME = "beneficiary_name"
private const val ACCOUNT_NUMBER = "account_number"
private const val IFSC_CODE = "ifsc_code"
private const val BANK_NAME = "bank_name"

class BeneficiaryRemitFragment : Fragment(), RemitBreakUpHelper.RemitHelperInterface, View.OnClickListener {

    /**
     * Stays 0 when the id argument is absent, because getLong falls back to 0.
     */
    private var mBeneficairyId: Long = 0
    private lateinit var mAccountNumber: String
    private lateinit var mAccountName: String
    private lateinit var mIfscCode: String
    private lateinit var mBankName: String
    private lateinit var mAmountEdit: EditText
    private lateinit var mInfoImageView: View
    private lateinit var mContinueButton: Button
    private lateinit var mBankTransferVm: BankTransferVM
    private lateinit var mBeneficiaryVM: BeneficiaryVM
    private lateinit var mHelper: RemitBreakUpHelper

    /**
     * Enables Continue only while the amount field has text, so deleting the last digit disables
     * it again.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            mContinueButton.isEnabled = mAmountEdit.text.isNotEmpty()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_beneficiary_remit, container, false)
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        val accountText = rootView.findViewById<TextView>(R.id.account_number_text)
        val beneficiaryName = rootView.findViewById<TextView>(R.id.beneficiary_name_text)
        mAmountEdit = rootView.findViewById(R.id.amount_edit)
        mContinueButton = rootView.findViewById(R.id.continue_button)

        // Without arguments, or with any of them missing, no view is created
        arguments?.apply {
            // Unlike the strings below, a missing id does not abort view creation; it just reads
            // as 0.
            mBeneficairyId = getLong(BENEFICIARY_ID)
            // newInstance stores null for a null string, and getString then returns null, so for
            // example a null IFSC code makes onCreateView return null.
            mAccountNumber = getString(ACCOUNT_NUMBER) ?: return null
            mAccountName = getString(BENEFICIARY_NAME) ?: return null
            mIfscCode = getString(IFSC_CODE) ?: return null
            mBankName = getString(BANK_NAME) ?: return null
        } ?: return null

        // The toolbar arrow and the system back key share handleBackPress, so both navigate the
        // same way.
        toolbar.setNavigationOnClickListener {
            handleBackPress()
        }

        // handle back button press using androidx activity back press callback
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }
        // Registered against viewLifecycleOwner, so the callback is removed when this view is
        // destroyed and does not pile up on a later onCreateView.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        // confirmAccountNumber and accountNumber both return mAccountNumber, so this label shows
        // the stored account number.
        accountText.text = confirmAccountNumber
        beneficiaryName.text = accountName

        mAmountEdit.addTextChangedListener(mTextWatcher)

        // Show Wallet balance on Amount Field hint text
        val balance = OMSessionInfo.getInstance().cashBalance.toInt()
        // A balance of -1 is treated as unknown, and the hint then keeps its text from the layout.
        if (balance != -1) {
            val amountHintText = rootView.findViewById<TextView>(R.id.enter_amount_hint)
            amountHintText.text = getString(R.string.enter_amount_hint_text, balance.toString())
        }

        mInfoImageView = rootView.findViewById(R.id.amount_hint_image)
        mInfoImageView.setOnClickListener(this)

        mContinueButton.setOnClickListener(this)

        // Scoped to the activity, so other fragments of the same activity get the same ViewModel
        // instances.
        mBankTransferVm = ViewModelProvider(requireActivity()).get(BankTransferVM::class.java)
        mBeneficiaryVM = ViewModelProvider(requireActivity()).get(BeneficiaryVM::class.java)
        mHelper = RemitBreakUpHelper(this, mAmountEdit, mBankTransferVm, mBeneficiaryVM, this)
        // Deferred with post so that the keyboard is requested after the field is attached to the
        // window.
        mAmountEdit.post {
            Utils.showKeyboard(mAmountEdit)
        }

        return rootView
    }

    /**
     * Pops this screen when the parent manager has back stack entries; otherwise it finishes the
     * hosting activity.
     */
    private fun handleBackPress() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    override val isFragmentAdded: Boolean get() = isAdded

    override val fragmentContext: Context? get() = context

    override val attachedActivity: Activity? get() = activity

    /**
     * Gives the helper the child manager rather than parentFragmentManager.
     */
    override val thisFragmentManager: FragmentManager get() = childFragmentManager

    override val beneficiaryId: Long get() = mBeneficairyId

    override val confirmAccountNumber: String get() = mAccountNumber

    override val accountName: String get() = mAccountName

    override val accountNumber: String get() = mAccountNumber

    override val ifscCode: String get() = mIfscCode

    override val bankName: String get() = mBankName

    override fun onClick(view: View) {
        when (view.id) {
            // Continue asks the helper for the break-up with false; the info icon opens the
            // balance break-up anchored on that icon.
            R.id.continue_button -> mHelper.fetchBreakUp(false)
            R.id.amount_hint_image -> mHelper.showBalanceBreakup(mInfoImageView)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(beneficiaryId: Long, beneficiaryName: String?, accountNumber: String?, ifscCode: String?, bankName: String?) =
                BeneficiaryRemitFragment().apply {
                    arguments = bundleOf(
                            BENEFICIARY_ID to beneficiaryId,
                            BENEFICIARY_NAME to beneficiaryName,
                            ACCOUNT_NUMBER to accountNumber,
                            IFSC_CODE to ifscCode,
                            BANK_NAME to bankName
                    )
                }
    }
}
