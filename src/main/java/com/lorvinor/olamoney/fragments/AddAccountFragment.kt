/*
 * Adds a bank beneficiary by reusing the bank-transfer form inherited from BankTransferFragment,
 * with its toolbar, beneficiary layout and button hidden. A host supplies a focus listener and a
 * text watcher, which are attached to the four inputs once they exist, waiting for the next global
 * layout if the account number field is still null. A separate watcher tags one analytics event
 * per field the first time that field is non-empty. On continue, the fields are checked locally
 * and the request goes to the activity-scoped BeneficiaryVM. Its result switches the view model to
 * the list state on success, or shows an info dialog on failure.
 */
package com.lorvinor.olamoney.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoney.viewModels.BeneficiaryVM
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.Utils

class AddAccountFragment : BankTransferFragment() {
    private lateinit var mBeneficiaryVM: BeneficiaryVM

    private var mProgressDialog: AlertDialog? = null
    private var mParentTextWatcher: TextWatcher? = null
    /**
     * These flags make each analytics event fire at most once per fragment instance, however many
     * edits follow.
     */
    private var mAccountNumberEventSent: Boolean = false
    private var mConfirmAccountNumberEventSent: Boolean = false
    private var mAccountNameEventSent: Boolean = false

    // Tags an analytics event the first time each field receives input
    private val mEventTextWatcher = object: TextWatcher {
        // The same watcher is attached to all four fields, so every edit rechecks every field that
        // has not been tagged yet, not just the edited one.
        override fun afterTextChanged(s: Editable) {
            if (!mAccountNumberEventSent) {
                if (!TextUtils.isEmpty(mAccountNumberEdit!!.text)) {
                    EventsManager.tagEvent("Entered Bank account number")
                    mAccountNumberEventSent = true
                }
            }

            if (!mConfirmAccountNumberEventSent) {
                if (!TextUtils.isEmpty(mConfirmAccountNumberEdit.text)) {
                    EventsManager.tagEvent("Reentered Bank account number")
                    mConfirmAccountNumberEventSent = true
                }
            }

            if (!mAccountNameEventSent) {
                if (!TextUtils.isEmpty(mAccountNameEdit.text)) {
                    EventsManager.tagEvent("Entered Beneficiary name")
                    mAccountNameEventSent = true
                }
            }

            if (!mIFSCEventSent) {
                if (!TextUtils.isEmpty(mIfscEdit.text)) {
                    EventsManager.tagEvent("Entered IFSC Code", mutableMapOf(Pair("mode", "manual")))
                    mIFSCEventSent = true
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The super call builds the inherited form, so the tweaks below must come after it.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        hideToolbar()
        removeBeneficiaryLayout()
        mAccountNumberInputLayout.hint = getString(R.string.account_number_text)
        hideButton(true)

        // Using the activity as the owner gives this fragment the same BeneficiaryVM instance as
        // other fragments in that activity.
        mBeneficiaryVM = requireActivity().let {
            ViewModelProvider(it).get(BeneficiaryVM::class.java)
        }

        // Results come back only through this observer, which reads them with
        // getContentIfNotHandled and does nothing when that returns null.
        mBeneficiaryVM.mAddBeneficiaryResponse.observe(this, mAddBeneficiaryObserver)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is bound to the view lifecycle, so it is removed when the view is
        // destroyed, and it is created enabled so it takes over the back press.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, object :OnBackPressedCallback(true){
                override fun handleOnBackPressed() {
                    handleBackPresss()
                }
            }
        )
    }

    /**
     * Pops this fragment when the back stack has entries, otherwise closes the whole activity.
     */
    private fun handleBackPresss() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * A null account number field means the inherited views are not bound yet, so attaching waits
     * for one global layout and the listener then unregisters itself so it runs only once.
     */
    fun setViewFocusChangeListener(baseView: View, focusChangeListener: View.OnFocusChangeListener) {
        if (null == mAccountNumberEdit) {
            baseView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    baseView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setFocusChangeListener(focusChangeListener)
                }
            })
        } else {
            setFocusChangeListener(focusChangeListener)
        }
    }

    /**
     * Nothing is attached if the account number field already has a focus listener, so a later
     * call cannot replace the first one.
     */
    internal fun setFocusChangeListener(focusChangeListener: View.OnFocusChangeListener) {
        if (mAccountNumberEdit!!.onFocusChangeListener == null) {
            mAccountNumberEdit!!.onFocusChangeListener = focusChangeListener
            mConfirmAccountNumberEdit.onFocusChangeListener = focusChangeListener
            mAccountNameEdit.onFocusChangeListener = focusChangeListener
            mIfscEdit.onFocusChangeListener = focusChangeListener
        }
    }

    fun setViewTextWatcher(baseView: View, textWatcher: TextWatcher) {
        if (null == mAccountNumberEdit) {
            baseView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    baseView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setViewTextWatcher(textWatcher)
                }
            })
        } else {
            setViewTextWatcher(textWatcher)
        }
    }

    /**
     * The host watcher is kept for onIfscValidated, and it is added before mEventTextWatcher, so
     * it is notified first on each edit.
     */
    internal fun setViewTextWatcher(textWatcher: TextWatcher) {
        mParentTextWatcher = textWatcher
        mAccountNumberEdit!!.addTextChangedListener(textWatcher)
        mConfirmAccountNumberEdit.addTextChangedListener(textWatcher)
        mAccountNameEdit.addTextChangedListener(textWatcher)
        mIfscEdit.addTextChangedListener(textWatcher)

        mAccountNumberEdit!!.addTextChangedListener(mEventTextWatcher)
        mConfirmAccountNumberEdit.addTextChangedListener(mEventTextWatcher)
        mAccountNameEdit.addTextChangedListener(mEventTextWatcher)
        mIfscEdit.addTextChangedListener(mEventTextWatcher)
    }

    /**
     * This does not compare the two account numbers; continueButtonClicked catches a mismatch.
     */
    fun canEnableButton(): Boolean {
        return !TextUtils.isEmpty(mAccountNumberEdit!!.text) && !TextUtils.isEmpty(mConfirmAccountNumberEdit.text) && !TextUtils.isEmpty(mAccountNameEdit.text) && !mIfscError
    }

    /**
     * After an IFSC check there has been no edit, so the host watcher is called directly to let it
     * recheck the button state.
     */
    override fun onIfscValidated() {
        if (null != mParentTextWatcher) {
            mParentTextWatcher!!.afterTextChanged(mAccountNameEdit.text)
        }
    }

    companion object {
        /**
         * The IFSC is stored under "ifsc" only when it is non-empty, so null or "" gives an empty
         * arguments bundle.
         */
        fun newInstance(ifsc: String?): AddAccountFragment {
            val fragment = AddAccountFragment()
            val bundle = Bundle()
            if (!TextUtils.isEmpty(ifsc)) {
                bundle.putString("ifsc", ifsc)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The progress dialog is dismissed for either outcome; on failure, the error message is shown,
     * or the generic text if it has none.
     */
    private val mAddBeneficiaryObserver = Observer<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>>>() {
        it.getContentIfNotHandled()?.run {
            dismissProgressDialog()
            if (this is NetworkStatus.Success) {
                mBeneficiaryVM.setOngoingStatus(BeneficiaryVM.BeneficiaryFragmentState.ShowList())
            } else {
                LollipopAlertDialog.showInfoDialog(context,
                    getString(R.string.failed),
                    error?.message ?: getString(R.string.unable_to_add_beneficiary),
                    getString(com.lorvinor.olamoneyrest.R.string.okay),
                    null)
            }
        }
    }
    /**
     * Checks run in a fixed order and only the first failure is reported: with an IFSC error and
     * an empty name, only the IFSC toast appears. Account numbers 12345 and 12354 are both
     * non-empty but differ, so the mismatch toast is shown and no request is sent.
     */
    fun continueButtonClicked(context: Context) {
        if (mIfscError) {
            Utils.showCustomTextToast(context, getString(R.string.enter_correct_ifsc))
        } else if (TextUtils.isEmpty(mAccountNameEdit.text?.toString())) {
            Utils.showCustomTextToast(context, getString(R.string.enter_account_name))
        } else if (TextUtils.isEmpty(mAccountNumberEdit?.text?.toString())
            || TextUtils.isEmpty(mConfirmAccountNumberEdit.text?.toString())) {
            Utils.showCustomTextToast(context, getString(R.string.enter_account_number))
        } else if (mAccountNumberEdit?.text?.toString() != mConfirmAccountNumberEdit.text?.toString()) {
            Utils.showCustomTextToast(context, getString(R.string.account_number_not_match))
        } else {
            // Only a request that is actually sent opens the progress dialog, and
            // mAddBeneficiaryObserver closes it when the result arrives.
            mProgressDialog = LollipopAlertDialog.showProgressDialogWithMessage(context,
                getString(R.string.please_wait))
            mBeneficiaryVM.addBeneficiary(mAccountNumberEdit!!.text.toString(),
                mAccountNameEdit.text.toString(), mIfscEdit.text.toString(), mBankName,
                "p2bank", context, false)
        }
    }

    /**
     * Does nothing when no dialog was ever created or it is no longer showing.
     */
    fun dismissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }
}
