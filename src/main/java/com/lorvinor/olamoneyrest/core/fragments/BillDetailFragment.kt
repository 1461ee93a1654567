/*
 * Shows a utility bill's details and charges, then sends the pay action to an OTP screen, a
 * payment helper or a postpaid payment, chosen by the user's wallet preference and balances. The
 * fragment reads and writes state in an activity-scoped BBPSViewModel. On the recent-transaction
 * path, onCreateView starts a bill fetch and a shimmer stays up until mUtilityBillDetailObserver
 * fills the views; on any other path the views are filled at once from the bill detail the view
 * model already holds. setBillData keeps the payable total as text in billamount and
 * payableBillAmount, and the custom-amount bottom sheet replaces billamount through onbuttonclick.
 * onClick parses the shown amount to pick the payment route, while recalculated charges come back
 * through mBillChargeObserver, which refreshes the bill and restores the pay button.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.bottomsheet.AmountpayableBottomSheet
import com.lorvinor.olamoneyrest.core.bottomsheet.CustomBillAmountBottomSheet
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.interfaces.Custominterface
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.UtilityDisplayFields
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.PaisaInputFilter
import com.lorvinor.olamoneyrest.utils.PaymentHandler
import com.lorvinor.olamoneyrest.utils.Utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements Custominterface so CustomBillAmountBottomSheet can report the chosen amount or a
 * cancel. It implements PaymentHandler.PaymentActivityInterface because this fragment is the
 * object passed to the view model's payment calls.
 */
class BillDetailFragment : Fragment(), View.OnClickListener, Custominterface, PaymentHandler.PaymentActivityInterface {
    var mProgressAlertDialog: AlertDialog? = null
    lateinit var mBBPSImage: AppCompatImageView
    lateinit var mBillAmount: AppCompatTextView
    lateinit var mConfirmPay: ProgressButton
    lateinit var mToolbar: Toolbar
    lateinit var mCustomerName: AppCompatTextView
    lateinit var mAmountView: EditText
    lateinit var mDueDate: AppCompatTextView
    lateinit var mBillDate: AppCompatTextView
    lateinit var mBillIdText: AppCompatTextView
    lateinit var mAdditionalLinearLayout: LinearLayout
    lateinit var mErrorMessage: AppCompatTextView
    lateinit var mCheckBox: CheckBox
    lateinit var mViewModel: BBPSViewModel
    lateinit var mActivity: FragmentActivity
    /**
     * Set just before navigating to the OTP screen; onResume then recreates the activity when the
     * user comes back.
     */
    private var isFromBack = false
    lateinit var mInflater: LayoutInflater
    /**
     * Charges shown for the bill. They are built locally from the bill's display fields or
     * replaced by a fetched charge response, and setBillData reads totalAmount from here.
     */
    var mBillChargeResponse: BillChargeResponse? = null
    lateinit var mFeesInstruction: AppCompatTextView
    /**
     * The total from the latest charge response, kept as text so an unchecked custom-amount box
     * can put billamount back to it.
     */
    var payableBillAmount: String? = null
    /**
     * Refetched from OMSessionInfo.getInstance() when confirm is pressed, so balance checks read
     * the current instance.
     */
    private var mOMSessionInfo = OMSessionInfo.getInstance()
    lateinit var mView: View
    /**
     * Payable amount line that onClick parses. mBillAmount holds the bill's own total, and this
     * view is overwritten when a custom amount is picked.
     */
    lateinit var mbillamount: AppCompatTextView
    lateinit var mbillchangeamount: TextView
    lateinit var mbillHeader :TextView
    lateinit var mBillSubHeader: TextView
    lateinit var mShimmerView: View
    lateinit var mBillDetailBodyLayout: ConstraintLayout
    lateinit var bottom_bar: RelativeLayout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.bill_detail_fragment, container, false)
        // Scoped to the activity, so the selected operator, bill detail and flow flags set on
        // earlier screens are shared here.
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
        mInflater = inflater
        mToolbar = mView!!.findViewById(R.id.toolbar)
        mBBPSImage = mView!!.findViewById(R.id.bbps_image)
        mBillIdText = mView!!.findViewById(R.id.bill_id_txt)
        mCustomerName = mView!!.findViewById(R.id.customer_name_txt)
        mDueDate = mView!!.findViewById(R.id.due_date_txt)
        mBillDate = mView!!.findViewById(R.id.bill_date_txt)
        mBillAmount = mView!!.findViewById(R.id.bill_amount_textview)
        mbillamount = mView!!.findViewById(R.id.bill_amount)
        mConfirmPay = mView!!.findViewById(R.id.confirm_n_pay)
        mAmountView = mView!!.findViewById(R.id.et_change_amount)
        mErrorMessage = mView!!.findViewById(R.id.error_message)
        bottom_bar = mView!!.findViewById(R.id.bottom_bar)
        mAdditionalLinearLayout = mView!!.findViewById(R.id.additional_layout)
        mCheckBox = mView!!.findViewById(R.id.bill_check_box)
        mbillpayment = mView!!.findViewById(R.id.bill_payment)
        mbillchangeamount = mView!!.findViewById(R.id.bill_change_amount)
        mbillsheet = mView!!.findViewById(R.id.bill_i_text)
        mbillHeader = mView!!.findViewById(R.id.bill_payment_text)
        mBillSubHeader = mView!!.findViewById(R.id.bill_payment_sub_headerText)
        mShimmerView = mView!!.findViewById(R.id.bbps_bill_detail_container_shimmer)
        mBillDetailBodyLayout = mView!!.findViewById(R.id.bbps_bill_detail_container)
        mActivity = requireActivity()
        // Leaving from a recent transaction clears that flag and the selected operator, so the
        // next visit does not reuse them.
        mToolbar.setNavigationOnClickListener {
            EventTagger.tagBBPSServiceEvent("bbps_billdetails_screen_back_clicked", mViewModel.mServiceType, context, tag)
            if (mViewModel.mIsFromFromRecentTransactionFlow) {
                mViewModel.mIsFromFromRecentTransactionFlow = false
                mViewModel.mSelectedOperator = null
            }
            requireActivity().onBackPressed()
        }
        mConfirmPay.setOnClickListener(this)
        // With amountAllowed equal to EXACT the checkbox is hidden and never gets a listener, so
        // the custom-amount sheet cannot be opened from it.
        if (mViewModel.mSelectedOperator?.amountAllowed == "EXACT") {
            mCheckBox.visibility = View.GONE
        } else {
            mCheckBox.setOnClickListener(this)
        }
        mbillchangeamount.setOnClickListener(this)
        mbillsheet.setOnClickListener(this)
        mAmountView.addTextChangedListener(textWatcher)
        // The field's input is limited by PaisaInputFilter. The text watcher set just before it
        // also forces the rupee prefix.
        mAmountView.filters = arrayOf<InputFilter>(PaisaInputFilter(4))
        context?.let { mContext ->
            OMSessionInfo.getInstance().getImageLoader().load(mViewModel.mSelectedOperator?.getImageUrl(mContext))
        }
        mBBPSImage.setImageDrawable(resources.getDrawable(R.drawable.bbps))
        EventTagger.tagBBPSServiceEvent("bbps_billdetails_screen_launch", mViewModel.mServiceType, context, tag)
        // A recent transaction has no bill detail yet, so a fetch starts here and its result
        // reaches mUtilityBillDetailObserver. Any other entry already holds the detail and fills
        // the views at once.
        if (mViewModel.mIsFromFromRecentTransactionFlow) {
            mViewModel.startFetchingBill(mViewModel.getFetchBillRequest(null))
        } else {
            createNewBillChargeResponse(mViewModel.mUtilityBillDetail?.displayFieldsBbps, inflater)
            setBillData()
        }
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are attached after onCreateView may have started the fetch; LiveData hands
        // the latest value to a new observer, so an early result still arrives.
        mViewModel.mBillChargeResponse.observe(this, mBillChargeObserver)
        mViewModel.mUtilityBillDetailResponse.observe(this, mUtilityBillDetailObserver)
        val header_txt = resources.getString(R.string.Electricity_bill)
        // Both header strings are format patterns whose placeholders are filled with the view
        // model's header text and the operator name.
        val modifiedheader = java.lang.String.format(header_txt, mViewModel.setHeader())
        val sub_header_txt= resources.getString(R.string.operator_banglore)
        val modified_sub_header= java.lang.String.format(sub_header_txt,mViewModel.mSelectedOperator?.operatorName)
        mbillHeader.text = modifiedheader
        mBillSubHeader.text = modified_sub_header
        // Must run after the views are bound. It picks shimmer or content to match the fetch
        // started in onCreateView.
        handleViewVisibilityBasedOnFlow()
        // Any payment result resets the pay button and checkbox, whatever the Boolean value is.
        mViewModel.mObservePayment.observe(this, mJuspayPaymentObserver)
    }

    private fun handleViewVisibilityBasedOnFlow() {
        // The body and bottom bar stay hidden until mUtilityBillDetailObserver gets a Success and
        // shows them again.
        if(mViewModel.mIsFromFromRecentTransactionFlow) {
            mShimmerView.visibility = View.VISIBLE
            mBillDetailBodyLayout.visibility = View.GONE
            bottom_bar.visibility = View.GONE
        } else {
            mShimmerView.visibility = View.GONE
            mBillDetailBodyLayout.visibility = View.VISIBLE
            bottom_bar.visibility = View.VISIBLE
        }
    }

    /**
     * Copies the four charge fields from the bill's display fields into a new BillChargeResponse.
     * A null displayFieldsBbps leaves mBillChargeResponse and the extra rows untouched.
     */
    private fun createNewBillChargeResponse(displayFieldsBbps: UtilityDisplayFields?, inflater: LayoutInflater) {
        displayFieldsBbps?.run {
            val response = BillChargeResponse().also {
                it.convenienceCharges = convenienceCharges
                it.amount = amount
                it.tax = tax
                it.totalAmount = totalAmount
            }
            // The extra rows are built before the response is stored. setBillData, which the
            // callers run next, then reads the stored response.
            if (showAdditionalFields) {
                ShowAdditionalFields(additionalFields, inflater)
            }
            mBillChargeResponse = response
        }
    }

    private fun ShowAdditionalFields(additionalFields: List<KeyValue>, inflater: LayoutInflater) {
        // An empty list keeps whatever rows already exist. Otherwise the layout is cleared first,
        // so calling this again replaces rows instead of adding duplicates.
        if (additionalFields.size > 0) {
            mAdditionalLinearLayout.removeAllViews()
            for (keyVal in additionalFields) {
                val view = inflater.inflate(R.layout.key_value_textview, mAdditionalLinearLayout, false)
                view.findViewById<TextView>(R.id.label_txt).text = keyVal.name
                view.findViewById<TextView>(R.id.value_txt).text = keyVal.value
                mAdditionalLinearLayout.addView(view)
            }
        }
    }

    /**
     * Fills the bill fields from the view model's bill detail and does nothing when that detail is
     * null.
     */
    private fun setBillData() {
        EventTagger.tagBBPSServiceEvent("bbps_calculate_tax_convenience_charges_based_on_amount", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
        val utilityDetail = mViewModel.mUtilityBillDetail
        utilityDetail?.let { bill ->
            val displayFields = bill.displayFieldsBbps
            mBillIdText.text = displayFields?.billNo
            mCustomerName.text = displayFields?.customerName
            // Both dates go through getDDMMMYYYYDate, so a value that is not in yyyy-MM-dd form
            // shows as empty text.
            mDueDate.text = displayFields?.billDueDate?.let { getDDMMMYYYYDate(it) }
            mBillDate.text = displayFields?.billDate?.let { getDDMMMYYYYDate(it) }
            // At first the bill's own amount is shown. When a charge response exists it is
            // replaced by totalAmount, and that total is also copied to the payable line,
            // billamount and payableBillAmount.
            mBillAmount.text = "₹" + displayFields?.billAmount
            if (mBillChargeResponse != null) {
                mBillAmount.text = "₹" + mBillChargeResponse?.totalAmount
                mbillamount.text = mBillAmount.text
                billamount = mBillChargeResponse?.totalAmount.toString()
                payableBillAmount = mBillChargeResponse?.totalAmount.toString()
            }
        }
    }


    /**
     * Shows the custom amount picked in the bottom sheet; onbuttonclick makes it visible and a
     * checkbox uncheck hides it.
     */
    lateinit var mbillpayment :TextView
    override fun onClick(v: View?) {
        when (v?.id) {
            // The pay button serves two modes, told apart by its current label: confirm_pay starts
            // the payment routing and label_ok validates a typed amount.
            R.id.confirm_n_pay -> {
                mOMSessionInfo=OMSessionInfo.getInstance()
                EventTagger.tagBBPSServiceEvent("bbps_confirm_pay_from_bill_display_clicked", mViewModel.mServiceType, context, tag)
                // A null billamount counts as "0", so the error is shown and no payment starts.
                if ((billamount ?: "0").toDouble() <= 0) {
                    mErrorMessage.text = getString(R.string.enter_valid_amount)
                    mErrorMessage.visibility = View.VISIBLE
                } else {
                    mErrorMessage.visibility = View.GONE
                    if (mConfirmPay.text == getString(R.string.confirm_pay)) {
                        var str: String = mbillamount.text.toString()
                        // Strips everything except digits and dots, so "₹1,234.50" becomes
                        // "1234.50".
                        str = str.replace("[^\\d.]".toRegex(), "")
                        // The full value, paise included (1234.50 for "1234.50"), is used for the
                        // balance checks and the payment.
                        var amount = str.toDouble()
                        // The parsed amount is saved in the session before any route is chosen.
                        OMSessionInfo.getInstance().setAmount(amount.toDouble())
                        if (OMSessionInfo.getInstance().walletPrefernce!= null){
                            // Example: amount 1000, wallet 200, a postpaid-plus user with usable
                            // balance 1500. The wallet is short, the usable balance covers it and
                            // the wallet is above 0, so the OTP screen opens. With the wallet at 0
                            // the postpaid payment is called directly, and if the usable balance
                            // is short the payment helper runs.
                            if (OMSessionInfo.getInstance().walletPrefernce == "walletAndPPP"){
                               if (mOMSessionInfo.getWalletBalance() >=amount.toDouble()){
                                   startOtpFragment(amount)
                               } else if (OMSessionInfo.getInstance().isPostPaidPlusUser){
                                   if (mOMSessionInfo.serviceUsableBalance >= amount){
                                       if (mOMSessionInfo.getWalletBalance() <= 0){
                                           mViewModel?.callpaymentPP(this@BillDetailFragment,str.toDouble())
                                       }else{
                                           startOtpFragment(amount)
                                       }
                                   }else{
                                       startHelper(amount)
                                   }
                               }else{
                                   startHelper(amount)
                               }
                            } else if (OMSessionInfo.getInstance().walletPrefernce == "walletAndPP"){
                                  if (mOMSessionInfo.getWalletBalance() >= amount){
                                      startOtpFragment(amount)
                                  }else if ( !OMSessionInfo.getInstance().isPostPaidPlusUser ){
                                      if (OMSessionInfo.getInstance().isPostPaidUser){
                                          if (mOMSessionInfo.getServiceUsableBalance() >= amount ){
                                              if (mOMSessionInfo.getWalletBalance() <= 0){
                                                  mViewModel?.callpaymentPP(this@BillDetailFragment,str.toDouble())
                                              }else{
                                                  startOtpFragment(amount)
                                              }
                                          }
                                          else{
                                              startHelper(amount)
                                          }
                                      }
                                      else{
                                          startHelper(amount)
                                      }
                                  }else{
                                      startHelper(amount)
                                  }
                            } else if (OMSessionInfo.getInstance().walletPrefernce == "walletOnly"){
                                if (mOMSessionInfo.getWalletBalance() >= amount){
                                    startOtpFragment(amount)
                                }else{
                                    if ( !OMSessionInfo.getInstance().isPostPaidPlusUser || !OMSessionInfo.getInstance().isPostPaidUser){
                                           Toast.makeText(context,requireActivity().resources.getString(R.string.insufficent_wallet_balance), Toast.LENGTH_SHORT).show()
                                       }
                                    startHelper(amount)
                                }
                            } else if ( OMSessionInfo.getInstance().getWalletPrefernce() == "ppOnly") {
                                if ( !OMSessionInfo.getInstance().isPostPaidPlusUser && OMSessionInfo.getInstance().isPostPaidUser){
                                          if (mOMSessionInfo.getServiceUsableBalance() >= amount ){
                                                mViewModel?.callpaymentPP(this@BillDetailFragment,str.toDouble())
                                           }else{
                                               Toast.makeText(context,requireActivity().resources.getString(R.string.insufficent_pp_balance), Toast.LENGTH_SHORT).show()
                                           }
                                    }else{
                                    Toast.makeText(context,requireActivity().resources.getString(R.string.error_not_postpaidUser), Toast.LENGTH_SHORT).show()
                                }
                                
                            } else if ( OMSessionInfo.getInstance().walletPrefernce == "pppOnly"){
                                if (OMSessionInfo.getInstance().isPostPaidPlusUser){
                                    if (mOMSessionInfo.getServiceUsableBalance() >= amount ){
                                        mViewModel?.callpaymentPP(this@BillDetailFragment,str.toDouble())
                                    }else{
                                        Toast.makeText(context,requireActivity().resources.getString(R.string.insufficent_pp_balance), Toast.LENGTH_SHORT).show()
                                    }
                                }else{
                                    Toast.makeText(context,requireActivity().resources.getString(R.string.error_not_ppuser), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }else{
                            Toast.makeText(requireActivity(),"You don't have any payment preferance. Try again later",Toast.LENGTH_SHORT).show()
                        }

                    } else if (mConfirmPay.text == getString(R.string.label_ok)) {
                        handleState(UserState.OK_BUTTON_CLICKED)
                    }
                }
            }
            R.id.bill_check_box ->{
                Log.e("checkbox is clicked",mCheckBox.isChecked.toString())
                // Checking opens the custom-amount sheet. Unchecking hides the custom amount and
                // restores both the payable line and billamount to the fetched total.
                if (mCheckBox.isChecked){
                    OpenCustomBillAmountBottomSheet()
                }else{
                   mbillchangeamount.visibility = View.GONE
                    mbillpayment.visibility = View.GONE
                    mbillamount.text= mBillAmount.text
                    billamount = payableBillAmount
                }
            }
            R.id.bill_change_amount ->{
                EventTagger.tagBBPSServiceEvent("bbps_billdetails_screen_change_amount_clicked", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
                OpenCustomBillAmountBottomSheet()
            }

            R.id.bill_i_text ->{
                EventTagger.tagBBPSServiceEvent("bbps_billdetails_screen_amount_i_clicked", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
                // Passes the payable line and the bill total as text to the info sheet under the
                // keys it reads.
                val mAmountpayableBottomSheet = AmountpayableBottomSheet()
                val args=Bundle()
                args.putString("Convenience_charges",mbillamount.text.toString())
                args.putString("Bill_amount",mBillAmount.text.toString())
                mAmountpayableBottomSheet.arguments=args
                mAmountpayableBottomSheet.show(childFragmentManager, "Amount payable ")
            }


        }

    }



    private fun startHelper(amount: Double){
        // The amount goes to the view model's payment helper together with this fragment as the
        // payment callback.
        mViewModel!!.startPaymentHelper(this@BillDetailFragment, amount.toDouble())
    }

    private val mUtilityBillDetailObserver =
            Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> { res ->
                val event = res.getContentIfNotHandled()
                // Loading is ignored. A null from an event that was already handled falls to the
                // logging branch.
                when (event) {
                    is NetworkStatus.Loading -> return@Observer
                    is NetworkStatus.Error -> {
                        // The error sheet appears only while OlaClient's refresh count is below 3,
                        // and its OK button finishes the activity.
                        if (OlaClient.getRefreshCount() < 3) {
                            showBottomSheet("Something went wrong", "We encountered some issue during getting your bill. Please try again.", R.drawable.om_error, "OK")
                        }
                    }
                    is NetworkStatus.Success -> {
                        createNewBillChargeResponse(mViewModel.mUtilityBillDetail?.displayFieldsBbps, mInflater) //This is the case when recent bill is directly passed from beginning.
                        setBillData()
                        // The shimmer fades out while the body and bottom bar, hidden since
                        // handleViewVisibilityBasedOnFlow, come back.
                        Utils.fadeOutView(mShimmerView)
                        mBillDetailBodyLayout.visibility = View.VISIBLE
                        bottom_bar.visibility = View.VISIBLE
                    }
                    else -> Log.e("BillDetailFragment", "Unhandled status: $event")
                }
            }

    private val mBillChargeObserver =
            Observer<OneTimeEvent<NetworkStatus<BillChargeResponse>>> { res ->
                when (val event = res.getContentIfNotHandled()) {
                    is NetworkStatus.Success -> {
                        // A fetched charge response replaces the locally built one, so setBillData
                        // shows the new total and resets billamount to it.
                        mBillChargeResponse = event.body
                        setBillData()
                    }
                    is NetworkStatus.Error -> {
                        if (OlaClient.getRefreshCount() < 3) {
                            BBPSUtils.showGenericError(context, event.error?.header, event.error?.message)
                        }
                    }
                    else -> {
                    }
                }
                // Runs for every event, including loading and already-handled ones, so the button
                // progress stops and the amount field closes after any charge request.
                handleState(UserState.RECEIVED_BILL_CHARGE)
            }

    lateinit var custom: EditText
    private val mJuspayPaymentObserver =
        Observer<Boolean> { result ->
            mConfirmPay.text = resources.getString(R.string.confirm_pay)
            mConfirmPay.setEnabled(true)
            mCheckBox.setEnabled(true)
        }

    // Keeps the rupee prefix at the start of the amount field
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            mErrorMessage.visibility = View.GONE
            // setText fires this watcher again; that second pass sees the prefix and stops, and
            // the cursor is moved behind the prefix.
            if (s == null || s?.startsWith("₹ ") == false) {
                mAmountView.setText("₹ ")
                mAmountView.setSelection(mAmountView.text.length)
            }
        }
    }


    /**
     * handleState switches on these values; PROCEED_TO_PAY_CLICKED has no branch and falls to the
     * empty else.
     */
    enum class UserState {
        PROCEED_TO_PAY_CLICKED,
        CONFIRM_N_PAY_CLICKED,
        CHANGE_AMOUNT_CLICKED,
        OK_BUTTON_CLICKED,
        CANCEL_BUTTON_CLICKED,
        INFO_BUTTON_CLICKED,
        RECEIVED_BILL_CHARGE
    }

    private fun startOtpFragment(amount: Double) {
        isFromBack = true
        val bundle = Bundle()
        // Only the whole-rupee part goes into the bundle, so 1234.50 arrives as 1234.
        bundle.putInt("amount", amount.toInt())
        findNavController().navigate(R.id.bbps_otp_screen, bundle)
    }

    /**
     * These two members complete PaymentHandler.PaymentActivityInterface. The activity is captured
     * in onCreateView, and isAdded is read each time.
     */
    override fun getParentActivity(): FragmentActivity = mActivity
    override fun isFragmentAdded(): Boolean = isAdded

    private fun showProgressBar(loaderText: String?) {
        mConfirmPay.startProgress()
    }

    private fun dismissProgessBar(loaderText: String?) {
        mConfirmPay.stopProgress()
    }


    /**
     * True only when an operator is selected, the bill's totalAmount is present and
     * Utils.validateBBPSAmount accepts the input against both. Any missing piece gives false.
     */
    private fun validateInputAmount(inputAmount: Double): Boolean {

        if (mViewModel?.mSelectedOperator != null) {
            val totalAmount = mViewModel?.mUtilityBillDetail?.displayFieldsBbps?.totalAmount
            if (totalAmount != null && Utils.validateBBPSAmount(mViewModel?.context as Context, mViewModel?.mSelectedOperator!!, totalAmount, inputAmount)) {
                return true
            }
        }
        return false
    }


    /**
     * Starts from the operator's minimum, or 0.0 without an operator. For EXACTUP it is raised to
     * the bill amount: a minimum of 1.0 with a bill amount of 500.0 gives 500.0.
     */
    private fun getMinimumAllowedAmount(): Double {
        var amountAllowed = mViewModel?.mSelectedOperator?.getMinimumAmountAllowed() ?: 0.0
        if ("EXACTUP".equals(mViewModel?.mSelectedOperator?.amountAllowed, true)) {
            amountAllowed = Math.max(amountAllowed, mViewModel?.mUtilityBillDetail?.displayFieldsBbps?.amount ?: 0.0)
        }
        return amountAllowed
    }

    lateinit var mbillsheet: ImageView
    /**
     * Moves the amount UI between its states. OK_BUTTON_CLICKED starts a charge fetch whose result
     * comes back through mBillChargeObserver as RECEIVED_BILL_CHARGE, closing the edit state.
     */
    private fun handleState(stateToChange: UserState) {
        when (stateToChange) {
            // Swaps the fixed amount for the editable field seeded with the rupee symbol. The hint
            // shows the minimum, plus the bill amount as the maximum for EXACTDOWN.
            UserState.CHANGE_AMOUNT_CLICKED -> {
                mConfirmPay.text = getString(R.string.label_ok)
                mBillAmount.visibility = View.GONE

                mAmountView.visibility = View.VISIBLE
                mAmountView.setText(getString(R.string.rupees_symbol))
                mAmountView.setSelection(mAmountView.text.length)
                val operator = mViewModel?.mSelectedOperator
                if ("EXACTUP".equals(operator?.amountAllowed, true)) {
                    mFeesInstruction.text = getString(R.string.min_allowed_amount, getMinimumAllowedAmount().toString())
                } else if ("EXACTDOWN".equals(operator?.amountAllowed, true)) {
                    mFeesInstruction.text = getString(R.string.max_min_allowed_amount, mViewModel?.mUtilityBillDetail?.displayFieldsBbps?.amount ?: 0, getMinimumAllowedAmount().toString())
                } else {
                    mFeesInstruction.text = getString(R.string.min_allowed_amount, getMinimumAllowedAmount().toString())
                }
            }
            UserState.OK_BUTTON_CLICKED -> {
                showProgressBar(getString(R.string.please_wait))
                // The first two characters, the "₹ " prefix the text watcher keeps, are dropped
                // before parsing, so "₹ 250" becomes 250.0; unparseable text becomes 0.0.
                val inputAmount = Utils.formatAmountInTwoDigitDecimals(mAmountView.text.subSequence(2, mAmountView.text.length).toString()).toDoubleOrNull()
                        ?: 0.0
                // Zero, a failed operator check or an amount below the minimum shows the error and
                // stops the progress started above; no fetch is made.
                if (inputAmount == 0.0 || !validateInputAmount(inputAmount) || inputAmount < getMinimumAllowedAmount()) {
                    mErrorMessage.text = getString(R.string.enter_valid_amount)
                    mErrorMessage.visibility = View.VISIBLE
                    EventTagger.tagBBPSServiceEvent("bbps_confirm_pay_from_bill_display_error", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)
                    dismissProgessBar(getString(R.string.label_cancel))
                } else {
                    handleChangedAmount(inputAmount)
                }
            }

            UserState.CONFIRM_N_PAY_CLICKED -> {
                if (isFragmentAdded()) {
                    startTransaction()
                }
            }

            UserState.CANCEL_BUTTON_CLICKED -> {
                restoreUI()
            }

            UserState.INFO_BUTTON_CLICKED -> {
                BBPSUtils.showBottomBillSheet(context, mBillChargeResponse, "Bill Detail", "", "Got it", null, this)
            }

            // Called after every charge response, so the field closes and the progress stops
            // whether the fetch worked or not.
            UserState.RECEIVED_BILL_CHARGE -> {
                restoreUI()
                dismissProgessBar(getString(R.string.change_amount))
            }
            else -> {
            }
        }
    }

    /**
     * Returns to display mode. The button gets the confirm_pay label back, which onClick uses to
     * pick the payment branch.
     */
    private fun restoreUI() {
        mAmountView.visibility = View.GONE
        mBillAmount.visibility = View.VISIBLE
        mConfirmPay.text = getString(R.string.confirm_pay)
    }

    private fun handleChangedAmount(amount: Double) {
        // With no bill detail the request is marked as a BBPS transaction by default.
        mViewModel.startFetchingCharges(amount, null, mViewModel.mUtilityBillDetail?.isBBPSTransaction ?: true)
    }

    var billamount: String? = null
    private fun startTransaction() {
        // A null billamount is sent as 0.0.
        mViewModel.startPaymentHelper(this, (billamount ?: "0.0").toDouble())
    }

    override fun onbuttonclick(cllicked: String?, text: String?) {
        // Both lines show the sheet's amount with the rupee symbol even when it is null, but
        // billamount changes only for non-null text.
        mbillpayment.text=getString(R.string.rupees_symbol)+text
        mbillamount.text=getString(R.string.rupees_symbol)+text
        mbillchangeamount.visibility=View.VISIBLE
        mbillpayment.visibility= View.VISIBLE
        if (text != null) {
            billamount=text
            EventTagger.tagBBPSServiceEvent("bbps_calculate_tax_convenience_charges_based_on_amount", mViewModel.mServiceType, context, OlaMoneyActivity.TAG)

        }
    }

    override fun oncancelbutton() {
        // Cancelling keeps the box checked only if a custom amount is already on screen. Otherwise
        // it unchecks, since the click that opened the sheet had checked it.
        mCheckBox.isChecked= mbillpayment.visibility == View.VISIBLE && !mbillpayment.text.isNullOrBlank()

    }
    /**
     * The sheet reports back through onbuttonclick or oncancelbutton, because this fragment is
     * registered as its listener.
     */
    private fun OpenCustomBillAmountBottomSheet() {
        val bottomSheetDialog= CustomBillAmountBottomSheet()
        bottomSheetDialog.setListner(this)
        val args=Bundle()
       args.putString("amount",mBillAmount.text.toString())
        // A missing operator makes this argument the string "null".
        args.putString("min_amount",mViewModel?.mSelectedOperator?.getMinimumAmountAllowed().toString())
       bottomSheetDialog.arguments=args
        bottomSheetDialog.show(childFragmentManager, "bottom sheet bill custom")
    }
    override fun onResume() {
        super.onResume()
        // Coming back to the screen resets the pay button and checkbox, and returning from the OTP
        // screen also recreates the activity.
        mConfirmPay?.text = resources.getString(R.string.confirm_pay)
        mConfirmPay?.setEnabled(true)
        if (mCheckBox != null){
            mCheckBox.isEnabled = true
        }
        if (isFromBack) {
            requireActivity().recreate()
        }
    }

    private fun showBottomSheet(header: String, msg: String, imgRes: Int, pstvBtnText: String) {
        // Returns early with no sheet when the fragment is detached.
        val ctx = context ?: return
        val lytOut = CommonUtils.getInterventionSheetView(ctx, BottomSheetViewBuilder().setImageResource(imgRes).setHeader(header).setMessage(msg).setButton(pstvBtnText, true))
        val mBottomSheetDialog = CommonUtils.showAsBottomSheet(context, lytOut, lytOut.findViewById(R.id.cta_btn_green), View.OnClickListener {
            // Only an "OK" button closes the activity, so the user leaves the flow instead of
            // staying on an empty bill.
            if (pstvBtnText == "OK")
                requireActivity().finish()
        }, null)
        // The sheet cannot be dismissed by back or an outside tap, so its button is the only way
        // out.
        mBottomSheetDialog?.setCancelable(false)
        mBottomSheetDialog?.setCanceledOnTouchOutside(false)
    }


 /**
  * Turns a yyyy-MM-dd date into day, short month name and year in the default locale, so that the
  * month shows as a three-letter name. An empty input returns "", and an input that cannot be
  * parsed also returns "" after the stack trace is printed.
  */
 fun getDDMMMYYYYDate(dateString: String): String {
        if (dateString == ""){
            return ""
        }
        val originalFormat = SimpleDateFormat("yyyy-MM-dd")
        val targetFormat = SimpleDateFormat("dd MMM yyyy")
        var date: Date? = null
        var formattedDate = "";
        try {
            date = originalFormat.parse(dateString)
            formattedDate = targetFormat.format(date)
            Log.e("DDMMMYYYYDate","$dateString to $formattedDate")

        } catch (e: ParseException) {
            e.printStackTrace()
        }
     return formattedDate
    }

}
