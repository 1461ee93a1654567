/*
 * Collects a bank beneficiary's account number, its confirmation, the holder name, the IFSC code
 * and an optional amount, and checks the IFSC against the backend. The check runs through an
 * activity-scoped BankTransferVM. When the IFSC field holds 11 characters that match the pattern,
 * the text watcher calls verifyIFSC. The reply comes back as a one-time event to
 * mIfscValidationObserver, which sets mIfscError and mBankName and switches between the verified
 * view and the search button. Subclasses can read that state and override canShowKeyboard and
 * onIfscValidated to change focus handling and react to a verified code.
 */
package com.lorvinor.olamoney.fragments

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoney.utils.disableCopyPaste
import com.lorvinor.olamoney.viewModels.BankTransferVM
import com.lorvinor.olamoney.widget.CustomTextInputLayout
import com.lorvinor.olamoneyrest.core.widgets.RecentsViewLayout
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.IFSCValidateResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.Utils
import java.util.Locale
import java.util.regex.Pattern

open class BankTransferFragment : Fragment() {
    var mAccountNumberEdit: EditText? = null
    lateinit var mAccountNumberInputLayout: TextInputLayout
    lateinit var mAmountEdit: EditText
    lateinit var mAccountNameEdit: EditText
    lateinit var mIfscEdit: EditText
    lateinit var mConfirmAccountNumberEdit: EditText
    lateinit var mContinueButton: Button
    var mBankName: String ?= null
    /**
     * Starts true and is set false only by a successful validation reply that carries a bank name;
     * any other IFSC edit or failed reply sets it back to true.
     */
    var mIfscError = true
    /**
     * Set to true when an IFSC code arrives through the IFSC_ARGS argument in onViewStateRestored.
     */
    var mIFSCEventSent = false
    lateinit var mSharedPrefences: SharedPreferences
    lateinit var mBeneficiaryLimit: TextView
    lateinit var mBankTransferVm: BankTransferVM
    private lateinit var mContinueButtonContainer: View
    private lateinit var mVerifyLayout: View
    private lateinit var mIfscButton: Button
    private lateinit var mIfscLayout: CustomTextInputLayout
    private var mIfscPattern: Pattern? = null
    private lateinit var mRootView: View
    private lateinit var mToolbar: Toolbar
    lateinit var mbeneficiaryLayout: LinearLayout
    lateinit var mBeneficiaryLayout: RecentsViewLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_bank_transfer, container, false)
        mToolbar = mRootView.findViewById(R.id.mtoolbar)
        mBeneficiaryLayout = mRootView.findViewById(R.id.beneficiary_layout)
        mAccountNumberInputLayout = mRootView.findViewById(R.id.bank_account_layout)
        mAccountNumberEdit = mRootView.findViewById(R.id.bank_account_number_edit)
        mConfirmAccountNumberEdit = mRootView.findViewById(R.id.bank_confirm_account_number_edit)
        mAccountNameEdit = mRootView.findViewById(R.id.account_holder_name_edit)
        mIfscLayout = mRootView.findViewById(R.id.ifsc_layout)
        mIfscEdit = mRootView.findViewById(R.id.ifsc_edit)
        mIfscButton = mRootView.findViewById(R.id.ifsc_button)
        mbeneficiaryLayout = mRootView.findViewById(R.id.beneficiary_ll)
        mBeneficiaryLimit = mRootView.findViewById(R.id.add_beneficiary_tv)
        mVerifyLayout = mRootView.findViewById(R.id.verified_layout)
        mAmountEdit = mRootView.findViewById(R.id.amount_edit)
        mContinueButtonContainer = mRootView.findViewById(R.id.continue_button_container)
        mContinueButton = mRootView.findViewById(R.id.continue_button)
        mToolbar.setTitle(R.string.add_beneficiary_label)
        mToolbar.setNavigationOnClickListener { handleBackPress() }
        // The callback is tied to viewLifecycleOwner, so it is removed when this fragment's view
        // is destroyed and back presses go elsewhere again.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })
        mConfirmAccountNumberEdit.addTextChangedListener(mTextChangeListener)
        mIfscEdit.addTextChangedListener(mIfscTextChangeListener)
        mIfscButton.setOnClickListener(mOnClickListener)
        // The IFSC watcher dereferences mIfscPattern with !!, so the pattern must be compiled
        // here, before any text change can reach that watcher.
        mIfscPattern = Pattern.compile(IFSC_PATTERN)
        // Scoped to the activity rather than the fragment, so other fragments of the same activity
        // get this same view model instance and its state.
        mBankTransferVm = ViewModelProvider(requireActivity()).get(BankTransferVM::class.java)
        mBankTransferVm.mValidateIfscResponse.observe(this,mIfscValidationObserver)
        return mRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the activity window as secure, which blocks screenshots and screen recording; the
        // flag is set on the whole host window and this class never clears it.
        requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Pops this fragment's own back stack when it has entries; otherwise it finishes the host
     * activity.
     */
    private fun handleBackPress() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else requireActivity().finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /*
        Disable copy and paste on the input fields
         */
        mAccountNumberEdit?.let { it.disableCopyPaste() }
        mConfirmAccountNumberEdit.disableCopyPaste()
        mAccountNameEdit.disableCopyPaste()
        mIfscEdit.disableCopyPaste()
        mAmountEdit.disableCopyPaste()
    }

    fun hideButton(hide: Boolean) {
        mContinueButtonContainer.visibility = if (hide) View.GONE else View.VISIBLE
    }

    public fun hideToolbar() {
        // Posting defers the change to the root view's message queue, so it runs after the current
        // layout work.
        mRootView.post { mToolbar.visibility = View.GONE }
    }

    fun removeBeneficiaryLayout() {
        // Removes the recents widget from the scroll view's child after the current layout pass,
        // because the removal is posted.
        mRootView.post {
            val rootView = mRootView.findViewById<LinearLayout>(R.id.scrollview_child)
            rootView.removeView(mBeneficiaryLayout)
        }

    }

    /**
     * Hook for subclasses: returning false stops onViewStateRestored from moving focus and opening
     * the keyboard.
     */
    open protected fun canShowKeyboard() = true

    open protected fun onIfscValidated() {
    }

    fun showAmountSection() {
        val amountLayout = mRootView.findViewById<View>(R.id.amount_layout)
        amountLayout.visibility = View.VISIBLE
        val amountLayoutHint = mRootView.findViewById<View>(R.id.amount_hint_layout)
        amountLayoutHint.visibility = View.VISIBLE
        mbeneficiaryLayout.visibility = View.VISIBLE
        // The limit text comes from the "Beneficiary_limit" key, and it is empty when that key is
        // missing.
        mSharedPrefences = requireContext().getSharedPreferences("shared_pref", MODE_PRIVATE)
        mBeneficiaryLimit.text = mSharedPrefences.getString("Beneficiary_limit", "")
    }

    private val mTextChangeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // A net gain of more than one character in a single edit is treated as a bulk insert,
            // such as autofill. For example, inserting 10 characters in place of 0 gives 10 - 0 =
            // 10 > 1, while typing one key gives 1 - 0 = 1 and passes through. In the bulk case
            // the field is reset to the characters before start, and the cursor moves to the end.
            if ((after - count) > 1) {
                mConfirmAccountNumberEdit.setText(s.subSequence(0, start))
                mConfirmAccountNumberEdit.setSelection(mConfirmAccountNumberEdit.text.length)
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    private val mIfscTextChangeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Only a full 11-character entry is checked; any other length shows the search button
            // again and marks the IFSC as invalid.
            if (s.length == IFSC_LENGTH) {
                // The pattern needs four letters, then a literal 0, then six letters or digits. So
                // "ABCD0123456" matches, but "ABCD1123456" fails on its fifth character.
                if (mIfscPattern!!.matcher(s.toString()).matches()) {
                    // The code is sent in upper case (English locale) so lowercase input verifies
                    // the same way. mIfscError keeps its value until the reply reaches the
                    // observer.
                    mBankTransferVm.verifyIFSC(s.toString().uppercase(Locale.ENGLISH))
                } else {
                    mIfscError = true
                    mIfscLayout.showError("")
                }
            } else {
                showIfscSearchButton()
                mIfscError = true
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    private val mOnClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.ifsc_button -> {
                // This only changes the view model's screen state; the move to bank selection is
                // left to whatever observes that state.
                mBankTransferVm.setOngoingStatus(BankTransferVM.RemitFragmentState.ShowBankSelectionScreen)
            }
        }
    }

    private fun showIfscSearchButton() {
        mIfscButton.visibility = View.VISIBLE
        mVerifyLayout.visibility = View.GONE
    }

    private fun showVerified() {
        EventsManager.tagEvent("Withdrawal IFSC fetch success")
        mIfscButton.visibility = View.GONE
        mVerifyLayout.visibility = View.VISIBLE
        onIfscValidated()
    }

    private val mIfscValidationObserver = Observer<OneTimeEvent<NetworkStatus<IFSCValidateResponse>>>
    {event->
        event.contentIfNotHandled?.let {
            // A success reply with no bank name is handled the same as a failure.
            if(it is NetworkStatus.Success && it.body?.bank != null){
                mBankName = it.body!!.bank
                mIfscLayout.removeError()
                mIfscError = false
                showVerified()
            }else{
                showIfscSearchButton()
                mBankName = null
                mIfscError = true
                mIfscLayout.showError("")
            }
        }
    }

    fun setTitle(resId: Int) {
        mToolbar.setTitle(resId)
    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The IFSC from arguments is applied once and then removed, so later restores do not
        // overwrite what the user typed. Setting the text fires the IFSC watcher, which starts
        // validation if the code is 11 valid characters.
        arguments?.getString(IFSC_ARGS)?.let {
            mIFSCEventSent = true
            updateIFSCCode(it)
            requireArguments().remove(IFSC_ARGS)
        }
        if (canShowKeyboard()) {
            assignFocus()
        }
    }

    private fun updateIFSCCode(ifsc: String) {
        // An empty argument leaves the IFSC field as it was.
        if (!TextUtils.isEmpty(ifsc)) {
            mIfscEdit.setText(ifsc)
        }
    }

    fun assignFocus() {
        // Focus goes to the first empty field in form order. The amount field is considered only
        // when its own visibility is VISIBLE; when nothing qualifies, no keyboard is shown.
        val focus: View? = if (TextUtils.isEmpty(mAccountNumberEdit!!.text)) {
            mAccountNumberEdit
        } else if (TextUtils.isEmpty(mConfirmAccountNumberEdit.text)) {
            mConfirmAccountNumberEdit
        } else if (TextUtils.isEmpty(mAccountNameEdit.text)) {
            mAccountNameEdit
        } else if (TextUtils.isEmpty(mIfscEdit.text)) {
            mIfscEdit
        } else if (mAmountEdit.visibility == View.VISIBLE) {
            mAmountEdit
        } else {
            null
        }
        focus?.let {
            Utils.showKeyboard(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever this fragment is paused.
        Utils.hideKeyboard(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The activity can already be gone at this point, hence the null check before the soft
        // input mode is reset to adjust-resize.
        if (activity != null) requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    companion object {
        const val IFSC_ARGS = "ifsc"
        private const val IFSC_PATTERN = "[A-Za-z]{4}[0][A-Za-z0-9]{6}$"
        private const val IFSC_LENGTH = 11
    }
}
