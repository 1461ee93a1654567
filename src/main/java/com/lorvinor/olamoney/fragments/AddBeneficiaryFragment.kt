package com.lorvinor.olamoney.fragments

import android.graphics.Rect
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
import android.widget.RadioGroup
import android.widget.ScrollView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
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

/**
 * Screen for adding a beneficiary in one of two modes, chosen by a radio group. The first radio
 * button shows a child AddAccountFragment that runs its own form and submission. The second shows
 * a name field: tapping it asks the shared BeneficiaryVM for contact selection, and the add button
 * submits a "p2p" beneficiary built from the contact number in the arguments. Results come back
 * through the view model's event, which closes the progress dialog and shows a dialog only on
 * error.
 */
class AddBeneficiaryFragment : Fragment(), View.OnClickListener {

    private lateinit var mAddButtonContainer: View
    private lateinit var mScrollView: ScrollView
    private lateinit var mNameEditText: EditText
    private lateinit var mAddButton: Button
    private lateinit var mRadioGroup: RadioGroup
    /**
     * Null until the first onCreateView. When the view is rebuilt while this instance survives,
     * the existing child is looked up by its "AddAccountFragment" tag instead of being committed a
     * second time.
     */
    private var mAddAccountFragment: AddAccountFragment? = null
    /**
     * Filled from the arguments in onViewStateRestored. The number is what the second mode
     * submits; the name only shapes the displayed text and the beneficiary name.
     */
    private var mContactName: String? = null
    private var mContactNumber: String? = null
    private var mProgressDialog: AlertDialog? = null

    /**
     * Only gaining focus triggers a scroll. It is posted 300 ms later, so positions are measured
     * after the current focus change has been handled.
     */
    private val mOnFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        if (hasFocus) {
            view.postDelayed({ scrollToFocusedView(view) }, 300)
        }
    }

    /**
     * Recomputes the add button's enabled state after each edit. In the first mode it defers to
     * the child's canEnableButton, and a null child counts as false. Otherwise any non-empty name
     * text enables the button.
     */
    private val mButtonEnableTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            if (mRadioGroup.checkedRadioButtonId == R.id.radio_btn_one) {
                mAddButton.isEnabled = mAddAccountFragment?.canEnableButton() == true
            } else {
                mAddButton.isEnabled = !TextUtils.isEmpty(mNameEditText.text)
            }
        }

    }

    private lateinit var mBeneficiaryVM: BeneficiaryVM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Keeps the soft keyboard shown on this screen; onDetach hides it again.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val view = inflater.inflate(R.layout.fragment_add_beneficiary, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        mScrollView = view.findViewById(R.id.add_beneficiary_scroll_view)
        mRadioGroup = view.findViewById(R.id.radio_group)
        mNameEditText = view.findViewById(R.id.name_edit)
        mAddButtonContainer = view.findViewById(R.id.add_beneficiary_btn_container)
        mAddButton = view.findViewById(R.id.add_beneficiary_btn)

        toolbar.setNavigationOnClickListener { handleBackPress() }
        // On first creation the first mode is selected and the child is committed under the tag
        // that the else branch later looks it up by.
        if (mAddAccountFragment == null) {
            mRadioGroup.check(R.id.radio_btn_one)
            mAddAccountFragment = AddAccountFragment.newInstance("")
            childFragmentManager.beginTransaction()
                    .replace(R.id.child_fragment_container, mAddAccountFragment!!, "AddAccountFragment")
                    .commit()
        } else {
            mAddAccountFragment = childFragmentManager.findFragmentByTag("AddAccountFragment") as AddAccountFragment
        }
        mNameEditText.setOnClickListener(this)
        // Switching mode fires no text change, so the button state is re-evaluated here by the
        // same rule as mButtonEnableTextWatcher.
        mRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radio_btn_one) {
                EventsManager.tagEvent("Radio button click Bank Account")
                mAddAccountFragment?.assignFocus()

                view.findViewById<View>(R.id.child_fragment_container).visibility = View.VISIBLE
                view.findViewById<View>(R.id.edit_layout).visibility = View.GONE
                mAddButton.isEnabled = mAddAccountFragment?.canEnableButton() == true

            } else if (checkedId == R.id.radio_btn_two) {

                EventsManager.tagEvent("Radio button click Ola Money User")
                view.findViewById<View>(R.id.child_fragment_container).visibility = View.GONE
                view.findViewById<View>(R.id.edit_layout).visibility = View.VISIBLE

                Utils.hideKeyboard(activity)
                mAddButton.isEnabled = !TextUtils.isEmpty(mNameEditText.text)
            }
        }
        mAddButton.setOnClickListener(this)

        // The child receives this fragment's root view together with the focus listener and text
        // watcher declared above.
        mAddAccountFragment?.setViewFocusChangeListener(view, mOnFocusChangeListener)
        mAddAccountFragment?.setViewTextWatcher(view, mButtonEnableTextWatcher)

        // Scoped to the activity, so other fragments of the same activity share this BeneficiaryVM
        // instance.
        mBeneficiaryVM = ViewModelProvider(requireActivity()).get(BeneficiaryVM::class.java)
        mBeneficiaryVM.mAddBeneficiaryResponse.observe(this, mAddBeneficiaryObserver)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered with viewLifecycleOwner, so the callback is removed when this view is
        // destroyed. The toolbar's navigation button runs the same handleBackPress.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun handleBackPress() {

        // Pops the parent's back stack when it has entries; otherwise finishing the activity is
        // the only way back.
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            //if Add Beneficiary fragment is only one in stack, then close the activity
            requireActivity().finish()
        }
    }

    /**
     * Runs after the view hierarchy's saved state has been restored, so the text set here replaces
     * any restored text in the name field. With number "98 76" and no name, the field shows "98
     * 76". With both values, it shows the display_text format of name and number.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        val bundle = arguments
        if (bundle != null) {
            mContactName = bundle.getString(CONTACT_NAME)
            mContactNumber = bundle.getString(CONTACT_NUMBER)
            if (!TextUtils.isEmpty(mContactNumber)) {
                if (TextUtils.isEmpty(mContactName)) {
                    mNameEditText.setText(mContactNumber)
                } else {
                    mNameEditText.setText(getString(com.lorvinor.olamoneyrest.R.string.display_text, mContactName, mContactNumber))
                }
                // Called directly so the button state matches the prefilled text.
                mButtonEnableTextWatcher.afterTextChanged(mNameEditText.text)
            }
        }
    }

    // Scrolls the focused field up when it is hidden behind the add button container
    private fun scrollToFocusedView(v: View) {
        // Both rects are in window coordinates. If the field's bottom is at 900 and the
        // container's top is at 820, the view scrolls by 80 so the field sits just above the
        // button container.
        val viewRect = Rect()
        v.getGlobalVisibleRect(viewRect)
        val containerRect = Rect()
        mAddButtonContainer.getGlobalVisibleRect(containerRect)
        if (viewRect.bottom > containerRect.top) {
            mScrollView.scrollBy(0, viewRect.bottom - containerRect.top)
        }
    }

    override fun onClick(v: View) {
        // Tapping the name field does not submit anything. It only sets the view model state that
        // asks for contact selection.
        when (v.id) {
            R.id.name_edit -> {
                mBeneficiaryVM.setOngoingStatus(BeneficiaryVM.BeneficiaryFragmentState.ShowContactSelection)
            }
            R.id.add_beneficiary_btn -> {
                EventsManager.tagEvent("Clicked on Add Beneficiary")

                // In the first mode the child validates and submits its own form.
                if (mRadioGroup.checkedRadioButtonId == R.id.radio_btn_one) {
                    mAddAccountFragment?.continueButtonClicked(requireContext())
                } else {
                    if (TextUtils.isEmpty(mNameEditText.text.toString())) {
                        Utils.showCustomTextToast(context, getString(R.string.number_invalid_error))
                    } else {
                        // Whitespace is stripped from the stored contact number, so "98 76 54" is
                        // sent as "987654". The beneficiary name falls back to "User" when no
                        // contact name was passed.
                        mProgressDialog = LollipopAlertDialog.showProgressDialogWithMessage(context, getString(R.string.please_wait))
                        mContactNumber?.replace("\\s".toRegex(), "")?.let {
                            val beneName = mContactName ?: "User"
                            mBeneficiaryVM.addBeneficiary(it, beneName, null, null, "p2p", requireContext(), false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when getContentIfNotHandled returns content. The progress dialog is dismissed for
     * every status, and only an Error opens a dialog, using the unable_to_add_beneficiary text
     * when the error has no message.
     */
    private val mAddBeneficiaryObserver = Observer<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>>> {
        it.getContentIfNotHandled()?.let { networkStatus ->
            dismissProgressDialog()
            if (networkStatus is NetworkStatus.Error) {
                val errMsg = networkStatus.error?.message ?: getString(R.string.unable_to_add_beneficiary)
                LollipopAlertDialog.showInfoDialog(context, getString(R.string.failed), errMsg, getString(com.lorvinor.olamoneyrest.R.string.okay), null)
            }
        }
    }

    /**
     * Closes this fragment's own dialog if it is showing. Otherwise the child is asked to dismiss
     * its dialog, since first-mode submissions are started there.
     */
    private fun dismissProgressDialog() {
        val pd = mProgressDialog

        if (pd != null && pd.isShowing) {
            pd.dismiss()
        } else {
            mAddAccountFragment?.dismissProgressDialog()
        }
    }

    /**
     * Undoes the always-visible keyboard mode set in onCreateView.
     */
    override fun onDetach() {
        Utils.hideKeyboard(activity)
        super.onDetach()
    }

    companion object {
        /**
         * Argument keys read in onViewStateRestored. newInstance sets an empty bundle, and while
         * these keys are absent the name field is left unfilled.
         */
        const val CONTACT_NAME = "contact_name"
        const val CONTACT_NUMBER = "contact_number"

        @JvmStatic
        fun newInstance(): AddBeneficiaryFragment {
            val fragment = AddBeneficiaryFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
