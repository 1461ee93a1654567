/*
 * Collects the inputs a selected operator needs and, when shown, an amount. It checks them and
 * then either fetches a bill or starts a direct payment through the BBPSViewModel shared with the
 * activity. onCreateView builds one row per operator input field and refills the rows from shared
 * preferences, and one TextWatcher clears errors and saves every row on each edit. The proceed
 * button runs validateInputs, which fills the view model's subscription lists, then asks the view
 * model for a bill or a non-BBPS payment. Two LiveData observers carry the results onward: a bill
 * result opens the next screen or fetches charges, and a charges result opens a confirm sheet.
 * Tapping confirm on that sheet comes back to onClick, where the session's wallet preference picks
 * the payment route.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.Triplet
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.PaisaInputFilter
import com.lorvinor.olamoneyrest.utils.PaymentHandler
import java.util.regex.Pattern

/**
 * Implements PaymentHandler.PaymentActivityInterface so the view model's payment calls, which
 * receive this fragment, can reach the host activity through getParentActivity and check
 * isFragmentAdded.
 */
class OperatorInputFragment : Fragment(), View.OnClickListener, PaymentHandler.PaymentActivityInterface {

    lateinit var mView: View
    lateinit var mToolbar: Toolbar
    lateinit var mTitle: AppCompatTextView
    /**
     * Set only by mBillChargeObserver on success; its totalAmount is what the confirm click pays
     * in the fetch-bill route, and 0.0 is used when no charge response has arrived.
     */
    var mBillChargeResponse: BillChargeResponse? = null
    /**
     * Parsed by validateInputs from the amount box, and only while that box is visible; otherwise
     * it keeps its last value, 0.0 at first, which makes startNextStep skip the charges fetch.
     */
    var mAmount = 0.0
    /**
     * Obtained with requireActivity() as owner, so the selected operator, service type and
     * subscription lists live as long as the activity and are shared with the other screens of
     * this flow.
     */
    lateinit var mViewModel: BBPSViewModel
    lateinit var mInputLinearLayout: LinearLayout
    lateinit var mProgressButton: ProgressButton
    lateinit var mOperatorImage: ImageView
    var mBottomSheetDialog: BottomSheetDialog? = null
    lateinit var mAmountToPay: TextInputEditText
    lateinit var mAmountToPayEditLayout: TextInputLayout
    lateinit var mBBPSLogo: AppCompatImageView
    lateinit var mLogo: AppCompatImageView
    lateinit var mFooterTextView: AppCompatTextView
    /**
     * Assigned in onCreateView only when the fragment has an activity; getParentActivity reads
     * this lateinit field, so calling it before onCreateView throws.
     */
    lateinit var mActivity: FragmentActivity
    /**
     * Becomes true once validation passes in handlePayButtonClick; when this same instance
     * rebuilds its view, for example on return from the back stack, onCreateView refills the rows
     * from preferences.
     */
    var menter: Boolean = false
    private val mOMSessionInfo: OMSessionInfo = OMSessionInfo.getInstance()
    /**
     * True only for a selected operator that cannot fetch a bill; onClick uses it to choose
     * between the wallet-preference routing and paying the charge response total.
     */
    var isAmount: Boolean = false
    /**
     * Read by mTextWatcher before it writes to preferences; it is false only while onCreateView
     * restores saved values.
     */
    private var shouldSaveData = true
    /**
     * Set just before navigating to the OTP screen so that onResume recreates the activity when
     * this fragment resumes.
     */
    private var isFromBack = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_operator_input, container, false)
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
        mToolbar = mView.findViewById(R.id.operator_detail_bbps_toolbar)
        mTitle = mView.findViewById(R.id.operator_bbps_title)
        mInputLinearLayout = mView.findViewById(R.id.operator_input_layout)
        mProgressButton = mView.findViewById(R.id.proceed_pay_button)
        mOperatorImage = mView.findViewById(R.id.operator_bbps_icon)
        mAmountToPayEditLayout = mView.findViewById(R.id.il_enter_amount)
        mAmountToPay = mView.findViewById(R.id.et_enter_amount)
        mBBPSLogo = mView.findViewById(R.id.bbps_image)
        mLogo = mView.findViewById(R.id.operator_bbps_icon)
        mFooterTextView = mView.findViewById(R.id.tv_utility_bbps_footer_text)
        // Starts each view with an empty subscription list; validateInputs clears and refills it
        // before any request is built.
        mViewModel.mSubscriptionDetails = ArrayList()
        mProgressButton.setOnClickListener(this)
        // The amount box shares mTextWatcher with the dynamic rows, so typing an amount also
        // clears row errors and resaves every row's text.
        mAmountToPay.filters = arrayOf<InputFilter>(PaisaInputFilter(4, true))
        mAmountToPay.addTextChangedListener(mTextWatcher)

        // The toolbar arrow tags its own event, then goes through the same handleBackPress as the
        // system back button.
        mToolbar.setNavigationOnClickListener {
            EventTagger.tagBBPSServiceEvent(
                "bbps_enter_detail_screen_back_click",
                mViewModel.mServiceType,
                context,
                OlaMoneyActivity.TAG
            )
            handleBackPress()
        }

        // Registered against viewLifecycleOwner, so it is removed with this view. Because it is
        // created enabled, it takes every back press while the view exists.
        val backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )

        // The placeholder is the service type's illustration drawable, or the postpaid drawable
        // when no service type is set, and it shows until the operator image loads.
        context?.let {
            OMSessionInfo.getInstance()
                .getImageLoader()
                .load(mViewModel.mSelectedOperator?.getImageUrl(it))
                .apply(
                    RequestOptions.placeholderOf(
                        ContextCompat.getDrawable(
                            it,
                            mViewModel.mServiceType?.mIllustrationIconId
                                ?: R.drawable.ic_postpaid_wrapped
                        )
                    )
                )
                .into(mLogo)
        }

        val activity = activity
        if (activity != null) {
            mActivity = activity
        }
        val mSelectedOperator = mViewModel.mSelectedOperator
        if (mSelectedOperator != null) {
            val operatorName = mSelectedOperator.operatorName
            val title = resources.getString(R.string.for_operator)
            mTitle.text = String.format(title, operatorName)
            // An operator that fetches a bill and is BBPS hides the amount box, and the bill
            // supplies the amount. Any other operator shows the box. isAmount is set from
            // supportsFetchBill alone, so a non-BBPS operator that can fetch a bill shows the box
            // but keeps isAmount false.
            if (mSelectedOperator.supportsFetchBill() && mSelectedOperator.isBBPSTransaction) {
                mAmountToPay.visibility = View.GONE
                mProgressButton.setText(getString(R.string.get_bill_detail))
            } else {
                isAmount = !mSelectedOperator.supportsFetchBill()
                mAmountToPay.visibility = View.VISIBLE
                mProgressButton.setText(getString(R.string.proceed_to_pay))
            }
            val serviceType = mViewModel.mServiceType

            if (serviceType != null) {
                // Runs only when the operator has at least one input field. For FASTag it
                // overwrites the first field's description on the operator object held in the view
                // model, before the rows are built from it.
                if (mSelectedOperator.inputFields?.isNotEmpty() == true) {
                    if (serviceType == RechargeTypeEnum.TYPE_FASTAG) {
                        mSelectedOperator.inputFields[0].description =
                            getString(R.string.fastag_id_desc)
                    } else if (serviceType == RechargeTypeEnum.TYPE_LPG) {
                        mFooterTextView.visibility = View.VISIBLE
                        mFooterTextView.text = getString(R.string.gas_footer_text)
                    }
                }
            }

            // Builds the rows in mInputLinearLayout. Later code assumes that child i is a
            // ConstraintLayout whose first child is a TextInputLayout, and that it belongs to
            // inputFields[i].
            BBPSUtils.setInputFields(
                requireContext(), inflater, mInputLinearLayout, mSelectedOperator.inputFields,
                resources.getDimension(R.dimen.bbps_input_margin).toInt(), true,
                !mSelectedOperator.supportsFetchBill(), mTextWatcher
            )
            // Restore previously entered input values
            if (menter) {
                // Keys are "input_" plus the row index, the same scheme mTextWatcher writes, so
                // the third row reads "input_2", and a missing key gives an empty string. The key
                // does not include the operator.
                val childCount = mInputLinearLayout.childCount
                for (i in 0 until childCount) {
                    val inputVal = mInputLinearLayout.getChildAt(i) as ConstraintLayout
                    val inputLayout = inputVal.getChildAt(0) as TextInputLayout
                    val editText = inputLayout.editText
                    val preferences = requireContext().getSharedPreferences(
                        "MyPreferences",
                        Context.MODE_PRIVATE
                    )
                    val savedData = preferences.getString("input_$i", "")
                    // The watcher checks this flag, so clearing it keeps setText from writing the
                    // restored values back to preferences. It is set back to true after the loop,
                    // so later edits on this fragment instance are written again.
                    shouldSaveData = false
                    editText?.setText(savedData)
                }
                shouldSaveData = true

            }
        }
        // Fires on every view creation of this fragment, including each rebuild when it returns
        // from the back stack.
        EventTagger.tagBBPSServiceEvent(
            "bbps_enter_detail_screen_launch",
            mViewModel.mServiceType,
            context,
            OlaMoneyActivity.TAG
        )
        return mView
    }

    /**
     * Pops the parent fragment manager's back stack when it holds entries; with an empty stack it
     * finishes the whole activity.
     */
    private fun handleBackPress() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both LiveData carry OneTimeEvent wrappers, so an event already read through
        // contentIfNotHandled comes back as null on redelivery and falls into the observers' else
        // branches.
        mViewModel.mUtilityBillDetailResponse.observe(this, mUtilityBillObserver)
        mViewModel.mBillChargeResponse.observe(this, mBillChargeObserver)
    }

    /**
     * Besides the proceed button, clicks with id cta_btn_green arrive here; this fragment is
     * passed as the last argument to BBPSUtils.showBottomBillSheet in mBillChargeObserver.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.proceed_pay_button -> handlePayButtonClick()
            R.id.cta_btn_green -> {
                // The typed amount is stored in the session first, and then the session's
                // walletPrefernce string picks the route; with no preference only a toast is
                // shown.
                if (isAmount == true) {
                    OMSessionInfo.getInstance()!!.setAmount(mAmountToPay.text.toString().toDouble())
                    if (OMSessionInfo.getInstance()!!.walletPrefernce != null) {
                        // walletAndPPP: if the wallet covers mAmount, go to the OTP screen.
                        // Otherwise a postpaid-plus user whose usable balance covers the typed
                        // amount pays by postpaid when the wallet is at or below zero, or goes to
                        // OTP when it holds part. Everyone else goes to startHelper. Example:
                        // amount 500, wallet 200, usable 1000, postpaid-plus user: OTP screen with
                        // 500.
                        if (OMSessionInfo.getInstance()!!.walletPrefernce == "walletAndPPP") {
                            if (OMSessionInfo.getInstance()!!.walletBalance >= mAmount) {
                                startOtpFragment(mAmountToPay.text.toString().toInt())
                            } else if (OMSessionInfo.getInstance().isPostPaidPlusUser) {
                                if (mOMSessionInfo.serviceUsableBalance >= mAmountToPay.text.toString()
                                        .toInt()
                                ) {
                                    if (OMSessionInfo.getInstance()!!.walletBalance <= 0) {
                                        mViewModel.callpaymentPP(this, mAmount)
                                    } else {
                                        startOtpFragment(mAmountToPay.text.toString().toInt())
                                    }
                                } else {
                                    startHelper(mAmountToPay.text.toString().toInt())
                                }
                            } else {
                                startHelper(mAmountToPay.text.toString().toInt())
                            }

                        } else if (OMSessionInfo.getInstance()!!.walletPrefernce == "walletAndPP") {
                            if (mOMSessionInfo.walletBalance >= mAmount) {
                                startOtpFragment(mAmountToPay.text.toString().toInt())
                            } else if (!OMSessionInfo.getInstance().isPostPaidPlusUser() && OMSessionInfo.getInstance().isPostPaidUser()) {
                                if (mOMSessionInfo.serviceUsableBalance >= mAmountToPay.text.toString()
                                        .toInt()
                                ) {
                                    if (OMSessionInfo.getInstance()!!.walletBalance <= 0) {
                                        mViewModel.callpaymentPP(this, mAmount)
                                    } else {
                                        startOtpFragment(mAmountToPay.text.toString().toInt())
                                    }
                                } else if (OMSessionInfo.getInstance().isPostPaidPlusUser) {
                                    startHelper(mAmountToPay.text.toString().toInt())
                                } else {
                                    startHelper(mAmountToPay.text.toString().toInt())
                                }
                            } else {
                                startHelper(mAmountToPay.text.toString().toInt())
                            }


                        } else if (OMSessionInfo.getInstance()!!.walletPrefernce == "walletOnly") {
                            if (OMSessionInfo.getInstance()!!.walletBalance >= mAmount) {
                                startOtpFragment(mAmountToPay.text.toString().toInt())
                            } else {
                                if (!OMSessionInfo.getInstance()!!.isPostPaidPlusUser() || !OMSessionInfo.getInstance()!!.isPostPaidUser) {
                                    Toast.makeText(
                                        context,
                                        requireActivity().getResources()
                                            .getString(R.string.insufficent_wallet_balance),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                startHelper(mAmountToPay.text.toString().toInt())
                            }
                        } else if (OMSessionInfo.getInstance()!!.walletPrefernce == "ppOnly") {
                            if (!OMSessionInfo.getInstance()!!.isPostPaidPlusUser()) {
                                if (OMSessionInfo.getInstance()!!.isPostPaidUser) {
                                    if (mOMSessionInfo.serviceUsableBalance >= mAmount) {
                                        mViewModel.callpaymentPP(this, mAmount)
                                    } else {
                                        Toast.makeText(
                                            context,
                                            requireActivity().getResources()
                                                .getString(R.string.insufficent_pp_balance),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    Toast.makeText(
                                        context,
                                        requireActivity().getResources()
                                            .getString(R.string.error_not_postpaidUser),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    requireActivity().getResources()
                                        .getString(R.string.error_not_postpaidUser),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else if (OMSessionInfo.getInstance()!!.walletPrefernce == "pppOnly") {
                            if (OMSessionInfo.getInstance()!!.isPostPaidPlusUser()) {
                                if (mOMSessionInfo.serviceUsableBalance >= mAmount) {
                                    mViewModel.callpaymentPP(this, mAmount)
                                } else {
                                    Toast.makeText(
                                        context,
                                        requireActivity().getResources()
                                            .getString(R.string.insufficent_pp_balance),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    requireActivity().getResources()
                                        .getString(R.string.error_not_ppuser),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        Toast.makeText(
                            requireActivity(),
                            "You don't have any payment preferance. Try again later",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // In the fetch-bill route the amount paid is the charge response total, not
                    // the amount box.
                    mViewModel.startPaymentHelper(
                        this,
                        mBillChargeResponse?.totalAmount ?: 0.0
                    )
                    BBPSUtils.cacheUserInput()
                }
                // Tagged after either route has run, including the cases that end in a toast.
                EventTagger.tagBBPSServiceEvent(
                    "bbps_pay_now_screen_confirm_pay_clicked",
                    mViewModel.mServiceType,
                    context,
                    OlaMoneyActivity.TAG
                )
            }
        }
    }

    /**
     * Runs after the click tag in this order: validate, mark menter, clear the recent-transaction
     * flag, cache input, then fetch a bill for BBPS operators or send a non-BBPS payment built by
     * getRechargeRequest.
     */
    private fun handlePayButtonClick() {
        EventTagger.tagBBPSServiceEvent(
            "bbps_enter_detail_screen_get_bill_details_clicked",
            mViewModel.mServiceType,
            context,
            OlaMoneyActivity.TAG
        )
        if (validateInputs()) {
            menter = true
            mViewModel.mIsFromFromRecentTransactionFlow = false
            BBPSUtils.cacheUserInput()
            if (mViewModel.mSelectedOperator?.isBBPSTransaction == true) {
                // The rows and amount box are disabled while the fetch runs; both observers enable
                // them again.
                mProgressButton.startProgress()
                setFocusFromAllViews(false)
                mViewModel.startFetchingBill(mViewModel.getFetchBillRequest(mAmountToPay.text.toString()))
            } else {
                mViewModel.requestNonBBPSPayment(this, getRechargeRequest())
            }
        }
    }

    /**
     * Navigates exactly like startOtpFragment but leaves isFromBack as it is, so resuming
     * afterwards does not recreate the activity because of this call.
     */
    fun startOtpFragment_(amount: Int) {
        Log.e("amount_", "amountgoToBBpsOtpScreen")
        val bundle = Bundle()

        bundle.putInt("amount", amount)
        findNavController().navigate(R.id.bbps_otp_screen, bundle);
    }

    /**
     * Passes the amount under the key "amount" to the bbps_otp_screen destination.
     */
    private fun startOtpFragment(amount: Int) {
        isFromBack = true
        val bundle = Bundle()

        bundle.putInt("amount", amount)
        findNavController().navigate(R.id.bbps_otp_screen, bundle);
    }

    /**
     * Hands the amount to the view model's payment helper as a Double, with this fragment as the
     * PaymentActivityInterface.
     */
    private fun startHelper(amount: Int) {
        Log.e("amount_", "startOtpFragment")
        mViewModel.startPaymentHelper(this, amount.toDouble())
    }

    /**
     * Builds a payment request from state that validateInputs has already set; call it only after
     * validation has run.
     */
    private fun getRechargeRequest(): MobileRechargeRequestBody {
        val rechargeRequestBody = MobileRechargeRequestBody()

        // validateInputs fills mSubscriptionDetails in field order, so this is the first accepted
        // field's value; the session phone number is used when the list is empty.
        rechargeRequestBody.deviceNumber =
            if (mViewModel.mSubscriptionDetails.size > 0) mViewModel.mSubscriptionDetails[0].value else OMSessionInfo.getInstance()
                .getPhoneNumber()
        // Truncates toward zero: an mAmount of 199.99 becomes 199.
        rechargeRequestBody.amount = mAmount.toInt()
        rechargeRequestBody.currency = "INR"
        rechargeRequestBody.deviceType = mViewModel.mServiceConstant
        rechargeRequestBody.billerId = mViewModel.mSelectedOperator?.operator
        rechargeRequestBody.isBBPSTransaction =
            mViewModel.mSelectedOperator?.isBBPSTransaction ?: false

        return rechargeRequestBody
    }

    /**
     * Checks the amount and then every row without stopping at the first failure, so every error
     * is shown at once; it returns false if any check failed.
     */
    private fun validateInputs(): Boolean {
        var isValidInput = true
        if (mAmountToPay.visibility == View.VISIBLE) {
            // Example: with minimumAmountAllowed 100, an entry of "50" gives 50.0 < 100, so the
            // error is set and the result is false. A parsed value of 0.0 fails whatever the
            // minimum is.
            mAmount = BBPSUtils.validateEnteredAmount(mAmountToPay.text.toString())
            if (mAmount == 0.0 || mAmount < (mViewModel.mSelectedOperator?.minimumAmountAllowed
                    ?: 10000.0)
            ) {
                isValidInput = false
                mAmountToPayEditLayout.setErrorTextAppearance(R.style.error_text_12_roboto_normal)
                mAmountToPayEditLayout.error = String.format(
                    getString(R.string.min_allowed_amount),
                    mViewModel.mSelectedOperator?.minimumAmountAllowed
                )
            }
        }
        // Both lists are cleared first, so pressing proceed again does not pile up entries from
        // earlier attempts.
        mViewModel.mSubscriptionDetails.clear()
        mViewModel.mSubscriptionDetail.clear()

        mViewModel.mSelectedOperator?.let {
            it.inputFields.forEachIndexed { i, input ->
                if (input.name.contains("amount", true) && !it.supportsFetchBill()) {
                    mViewModel.mSubscriptionDetails.add(
                        KeyValue(
                            input.name,
                            mAmountToPay.text.toString()
                        )
                    )
                    mViewModel.mSubscriptionDetail.add(
                        Triplet(
                            input.name,
                            input.label,
                            mAmountToPay.text.toString()
                        )
                    )
                } else {
                    // An empty pattern is compiled when regExp is null, but it is used only when
                    // regExp is non-empty.
                    val pattern: Pattern = Pattern.compile(input.regExp ?: "")
                    val inputVal = mInputLinearLayout.getChildAt(i) as ConstraintLayout
                    val inputLayout = inputVal.getChildAt(0) as TextInputLayout
                    // Trimmed before both checks, so surrounding spaces never count toward
                    // minLength or the pattern.
                    val value = if (inputLayout.editText != null) inputLayout.editText?.text.toString().trim() else ""
                    inputLayout.setErrorTextAppearance(R.style.error_text_12_roboto_normal)
                    // A row with no EditText gets no checks and adds nothing to the lists.
                    if (inputLayout.editText != null) {
                        if (value.length < input.options.minLength) {
                            isValidInput = false
                            inputLayout.error = if(TextUtils.isEmpty(input.invalidationErrMsg)) "Please provide correct input" else input.invalidationErrMsg
                        }

                        // matches() tests the whole value: a pattern of \d{10} accepts
                        // "9876543210" but rejects "98765 43210". Only values that pass this
                        // check, or any value when there is no pattern, are added.
                        if (!input.regExp.isNullOrEmpty()) {
                            if (!pattern.matcher(value).matches()) {
                                isValidInput = false
                                inputLayout.error = if(TextUtils.isEmpty(input.invalidationErrMsg)) "Please provide correct input" else input.invalidationErrMsg
                            } else {
                                mViewModel.mSubscriptionDetails.add(KeyValue(input.name, value))
                                mViewModel.mSubscriptionDetail.add(Triplet(input.name, input.label, value))
                            }
                        } else {
                            mViewModel.mSubscriptionDetails.add(KeyValue(input.name, value))
                            mViewModel.mSubscriptionDetail.add(Triplet(input.name, input.label, value))
                        }
                    }
                }
            }
        }
        return isValidInput
    }

    /**
     * Attached to the amount box and, through BBPSUtils, to the rows. Any edit clears the amount
     * error and every row error. When shouldSaveData is true it writes the text of every row, not
     * only the changed one, under "input_" plus its index; apply() saves in the background.
     */
    var mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // No-op
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // No-op
        }

        override fun afterTextChanged(s: Editable?) {
            mAmountToPayEditLayout.error = null
            if (shouldSaveData) {
                val childCount: Int = mInputLinearLayout.getChildCount()
                for (i in 0 until childCount) {
                    val inputVal = mInputLinearLayout.getChildAt(i) as ConstraintLayout
                    val inputLayout: TextInputLayout = inputVal.getChildAt(0) as TextInputLayout
                    inputLayout.error = null
                    val editText = inputLayout.editText
                    if (editText != null) {
                        val key = "input_$i"
                        val value = editText.text.toString()

                        val preferences = requireContext().getSharedPreferences(
                            "MyPreferences",
                            Context.MODE_PRIVATE
                        )
                        preferences.edit().putString(key, value).apply()
                    }
                }
            }
        }
    }

    /**
     * Ignores every event while the view model reports that the payment dialog is shown. On
     * success it stores the bill detail and goes on to startNextStep.
     */
    val mUtilityBillObserver = Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> {
            if (mViewModel.mPaymentDialogShown) return@Observer

            when (val content = it.contentIfNotHandled) {
                is NetworkStatus.Success -> {
                    mViewModel.mUtilityBillDetail = content.body
                    startNextStep()
                }

                is NetworkStatus.Error -> {
                    // The error dialog and re-enabling the fields depend on
                    // OlaClient.getRefreshCount() being below 3, but the error event is tagged in
                    // every case.
                    mProgressButton.stopProgress()
                    if (OlaClient.getRefreshCount() < 3) {
                        setFocusFromAllViews(true)
                        BBPSUtils.showGenericError(
                            context, "Error Occured",
                            content.error?.message
                                ?: "We are unable to fetch bill at this moment"
                        )
                    }
                    EventTagger.tagBBPSServiceEvent(
                        "bbps_enter_detail_screen_error",
                        mViewModel.mServiceType,
                        context,
                        OlaMoneyActivity.TAG
                    )
                }
                else -> {}
            }
    }

    /**
     * Stops progress and re-enables the fields before looking at the content, so this also happens
     * for an event that was already handled.
     */
    val mBillChargeObserver = Observer<OneTimeEvent<NetworkStatus<BillChargeResponse>>> {
            val content = it.contentIfNotHandled
            mProgressButton.stopProgress()
            setFocusFromAllViews(true)
            when (content) {
                is NetworkStatus.Success -> {
                    // The sheet is shown with this fragment as its listener, and its confirm click
                    // returns to onClick, which pays mBillChargeResponse.totalAmount.
                    mBillChargeResponse = content.body
                    BBPSUtils.showBottomBillSheet(
                        context, mBillChargeResponse,
                        "Confirm Details", "", "Confirm", "Cancel", this
                    )
                }

                is NetworkStatus.Error -> {
                    if (OlaClient.getRefreshCount() < 3) {
                        BBPSUtils.showGenericError(
                            context,
                            "Error Occured",
                            content.error?.message
                                ?: "We are unable to fetch bill at this moment"
                        )
                    }
                }
                else -> {}
            }
    }

    /**
     * An operator that can fetch a bill moves on to the next screen. Any other operator asks for
     * charges on mAmount, only when it is above zero, and the result returns through
     * mBillChargeObserver.
     */
    private fun startNextStep() {
        mViewModel.mSelectedOperator?.let {
            if (it.supportsFetchBill()) {
                mProgressButton.stopProgress()
                setFocusFromAllViews(true)
                mViewModel.launchScreen(R.id.action_operator_details_entered)
            } else if (mAmount > 0) {
                mViewModel.startFetchingCharges(mAmount, null, it.isBBPSTransaction)
            }
        }
    }

    /**
     * Sets focusable, enabled and focusable-in-touch-mode together on every row's EditText and on
     * the amount box. A row whose first child is not a TextInputLayout is left unchanged.
     */
    private fun setFocusFromAllViews(isFocus: Boolean) {
        mInputLinearLayout.children.forEach {
            val layout = (it as ConstraintLayout).getChildAt(0)
            if (layout is TextInputLayout) {
                layout.editText?.apply {
                    isFocusable = isFocus
                    isEnabled = isFocus
                    isFocusableInTouchMode = isFocus
                }
            }
        }
        mAmountToPay.apply {
            isFocusable = isFocus
            isEnabled = isFocus
            isFocusableInTouchMode = isFocus
        }
    }

    /**
     * isFromBack is set only by startOtpFragment, so the activity is recreated, with its
     * fragments, when this fragment resumes after that navigation.
     */
    override fun onResume() {
        super.onResume()
        if (isFromBack) {
            requireActivity().recreate()
        }
    }

    /**
     * Returns the lateinit mActivity, which is set in onCreateView.
     */
    override fun getParentActivity(): FragmentActivity {
        return mActivity
    }

    /**
     * Reports the fragment's own isAdded, so payment code can check that the fragment is still
     * attached before using it.
     */
    override fun isFragmentAdded(): Boolean {
        return isAdded
    }
}
