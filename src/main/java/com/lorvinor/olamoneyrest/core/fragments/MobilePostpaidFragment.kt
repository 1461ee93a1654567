/*
 * Runs the mobile postpaid bill screen. It collects a ten-digit number (typed, picked from
 * contacts or taken from a recently paid item), an operator chosen on a separate search screen
 * and, for operators that cannot fetch a bill, an amount, and keeps the number and operator in a
 * view model scoped to the host activity. A tap on the main button validates the inputs, builds a
 * fetch-bill request and then waits on view model LiveData. For fetch-capable operators the bill
 * response moves on to the details screen; otherwise it triggers a charge lookup whose result
 * opens a confirmation sheet, and the sheet's confirm button starts payment. The progress button
 * state blocks every click while a request runs, and the inputs stay disabled until an observer
 * replies.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.adapters.BBPSRecentTransactionsAdapter
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.Triplet
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.OperatorUtils
import com.lorvinor.olamoneyrest.utils.PaisaInputFilter
import com.lorvinor.olamoneyrest.utils.PaymentHandler
import com.lorvinor.olamoneyrest.utils.Utils
import com.lorvinor.olamoneyrest.utils.inputcaching.AppSharedPreference
import com.lorvinor.olamoneyrest.utils.inputcaching.AutoInputTextHelper
import kotlin.math.max

/**
 * Acts as its own click listener for the contact link, the operator field, the main button and the
 * confirm button of the charge sheet. It is also the payment activity interface handed to the view
 * model when payment starts.
 */
class MobilePostpaidFragment : Fragment(), View.OnClickListener, PaymentHandler.PaymentActivityInterface {
    lateinit var mAddFromContact: AppCompatTextView
    lateinit var mNumberEditText: AutoCompleteTextView
    lateinit var mServiceIcon: AppCompatImageView
    lateinit var mUtilityHeader: AppCompatTextView
    lateinit var mUtilityTitle: AppCompatTextView
    lateinit var mViewModel: BBPSViewModel
    lateinit var mOperatorEditText: TextInputEditText

    /**
     * Asks for the contacts permission. On grant it opens the contact picker through mLauncher; on
     * denial it only shows a toast.
     */
    private lateinit var  requestContactPermissionLauncher:ActivityResultLauncher<String>
    lateinit var mNumberEditLayout: TextInputLayout
    lateinit var mOperatorEditLayout: TextInputLayout
    lateinit var mAmountToPayEditLayout: TextInputLayout
    lateinit var mTVRecentlyPaid: TextView

    lateinit var mLinearLayoutRecentlyPaid: LinearLayout
    lateinit var rvRecyclerView: RecyclerView

    private var mErrorDialog: BottomSheetDialog? = null
    private var mProgressAlertDialog: AlertDialog? = null


    lateinit var mView: View
    /**
     * Request code compared only in onRequestPermissionsResult; the launcher-based permission
     * request does not use it.
     */
    val PERMISSIONS_REQUEST_READ_CONTACTS = 1
    /**
     * Set when the contact link is tapped. The next afterTextChanged call from any watched field
     * clears it and skips copying that text into the selected number.
     */
    var mMovedToContactHelper: Boolean = false
    val projection: Array<String> = arrayOf(
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.Data.LOOKUP_KEY,
        ContactsContract.Data.DISPLAY_NAME_PRIMARY,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    )
    lateinit var mAppSharedPreference: AppSharedPreference
    lateinit var mAutoInputTextHelper: AutoInputTextHelper
    lateinit var mProgressView: ProgressButton

    lateinit var mOperatorLinearLayout: LinearLayout
    lateinit var mBBPSLogo: AppCompatImageView
     /**
      * Amount parsed from the amount field by validateInputs. The bill observer requests charges
      * only when it is above zero.
      */
     var mAmount: Double = 0.0

    lateinit var mToolbar: Toolbar
    lateinit var mAmountToPay: TextInputEditText
    /**
     * Operator list state: 0 while the fetch is pending, 1 when the list is ready or no fetch was
     * needed, -1 after a failed fetch. The operator field click branches on it.
     */
    var mListStatus= 0


    //intial app launch
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_mobile_postpaid, container, false)
        // The host-activity scope shares this view model with any fragment of the same activity
        // that uses that scope, so the selected number and operator outlive this view.
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)

        // Launchers are registered during view creation, before the fragment reaches the started
        // state. The callback reads mLauncher, which is assigned two statements later, long before
        // any permission result can arrive.
        requestContactPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                Utils.showCustomTextToast(requireContext(), getString(R.string.add_from_contact_permission_granted))
                mLauncher.launch(Unit)
            } else {
                Utils.showCustomTextToast(requireContext(), getString(R.string.add_from_contact_permission_not_granted))
            }
        }
        mLauncher = getContactSelectionLauncher()
        mAddFromContact = mView.findViewById(R.id.add_from_contact_tv)
        mNumberEditText = mView.findViewById(R.id.enter_mobile_input)
        mServiceIcon = mView.findViewById(R.id.utility_bbps_icon)
        mUtilityHeader = mView.findViewById(R.id.utility_bbps_header)
        mUtilityTitle = mView.findViewById(R.id.utility_bbps_title)
        mOperatorEditText = mView.findViewById(R.id.et_operator_input)
        mProgressView = mView.findViewById(R.id.button_get_bill_details)
        mAmountToPay = mView.findViewById(R.id.et_enter_amount)
        mOperatorLinearLayout = mView.findViewById(R.id.ll_opertor_inputs)
        mBBPSLogo = mView.findViewById(R.id.bbps_image)
        mToolbar = mView.findViewById(R.id.utility_bbps_toolbar)
        mNumberEditLayout = mView.findViewById(R.id.enter_mobile_layout)
        mOperatorEditLayout = mView.findViewById(R.id.el_operator_input)
        mAmountToPayEditLayout = mView.findViewById(R.id.il_enter_amount)
        mTVRecentlyPaid = mView.findViewById(R.id.tv_recently_paid)
        mView.findViewById<TextView>(R.id.tv_pay_a_new_bill).visibility = View.GONE
        mLinearLayoutRecentlyPaid = mView.findViewById(R.id.LinearLayoutRecentlyPaid)
        rvRecyclerView = mView.findViewById(R.id.rv_recent_transactions)
        mServiceIcon.setImageResource(R.drawable.ic_mobile_postpaid)

            mUtilityHeader.text = resources.getText(R.string.postpaid_header)

        mUtilityTitle.text = resources.getText(R.string.postpaid_title)


        mNumberEditText.addTextChangedListener(textWatcher)
        mOperatorEditText.addTextChangedListener(textWatcher)
        mAmountToPay.addTextChangedListener(textWatcher)

        mAddFromContact.setOnClickListener(this)
        mOperatorEditText.setOnClickListener(this)
        mProgressView.setOnClickListener(this)


        // The amount field starts hidden. It is shown only for operators that do not support bill
        // fetch, in onResume or after such a recent item is chosen.
        mAmountToPay.visibility = View.GONE
        mAmountToPay.filters = arrayOf(PaisaInputFilter(4,true))
        // Resets the subscription details for this screen; validateInputs refills them before
        // every request.
        mViewModel.mSubscriptionDetails = ArrayList()
        mViewModel.mOperatorListIdentifier = getOperatorListIdentifier()

        // Operators are fetched only when the helper reports that the list stored under this key
        // needs it. Otherwise the operator picker is ready at once.
        val mFetchRequired = OperatorUtils.getFetchRequirement(context,mViewModel.mOperatorListIdentifier)

        if (mFetchRequired){
            mViewModel.fetchOperators("mobile_postpaid","postpaid")
        } else {
            mListStatus = 1
        }

        // The helper is created only when a context exists; onClick later calls addRecentInput on
        // it without a check.
        context?.let {
            mAutoInputTextHelper = AutoInputTextHelper(
                mNumberEditText,
                it,
                R.layout.fragment_mobile_postpaid,
                mNumberEditText.id.toString()
            )
        }

        mBBPSLogo.setImageDrawable(resources?.getDrawable(R.drawable.bbps))
        // Back in the toolbar finishes the whole host activity rather than popping a navigation
        // step.
        mToolbar.setNavigationOnClickListener {
            onBack()
        }
        EventTagger.tagBBPSServiceEvent(
            "bbps_postpaid_enter_detail_screen_launch",
            mViewModel.mServiceType,
            context,
            OlaMoneyActivity.TAG
        )
        return mView
    }
    private fun onBack(){
        activity?.finish()
    }

    //logs and tells the user that picking a number from contacts is not supported
    private fun addFromContactNotSupport(str: String?) {
        OlaLog.e("MobilePostpaidFragment", "addFromContactNotSupport :: $str")
        Utils.showCustomTextToast(context, getString(R.string.add_from_contact_not_supported_info))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.mOperators.observe(this, mOperatorListObserver)
        mViewModel.mUtilityBillDetailResponse.observe(this, mUtilityBillObserver)
        mViewModel.mBillChargeResponse.observe(this, mBillChargeObserver)

        // When the selected operator's plan type maps to a mobile bill, the recent-item handler is
        // replayed for that operator and the recent list is not loaded.
        if (mViewModel.mSelectedOperator!=null && (RechargeTypeEnum.getRechargeTypeEnumForTypeOfPlan(mViewModel.mSelectedOperator?.typeOfPlan) == RechargeTypeEnum.TYPE_MOBILE_BILL)){
            mRecentItemClicked.viewClicked(null,mViewModel.mSelectedOperator)
        }else{
            mViewModel.mRecentTransactions.observe(
                viewLifecycleOwner, mRecentlyTransactionListObserver
            )
            // Recents are fetched only when a service type is set and maps to a plan type. The
            // list is capped at the shared maximum size.
            mViewModel.mServiceType?.let { RechargeTypeEnum.getTypeOfPlanForRechargeTypeEnum(it) }?.let { mTypeOfPlan ->
                mViewModel.fetchRecentTransactions(
                    mTypeOfPlan.toString(),
                    UtilityBBSFragment.MAX_RECENT_LIST_SIZE
                )
            }
        }

    }
    /**
     * Only records the outcome in mListStatus. An error is tagged as an event but not shown until
     * the user taps the operator field.
     */
    val mOperatorListObserver= Observer<OneTimeEvent<NetworkStatus<List<Operator>>>> {
        when(val mContent = it.contentIfNotHandled){
            is NetworkStatus.Success->{
                mListStatus = 1
            }

            is NetworkStatus.Error->{
                EventTagger.tagBBPSError("bbps_selected_service_operator_screen_error",
                    mViewModel.mServiceType,mContent.error?.message,context,OlaMoneyActivity.TAG)
                mListStatus = -1
            }

            else->{

            }
        }
    }
    /**
     * Builds the key for the mobile postpaid operator list with state and city both set to ALL, so
     * one key covers every region.
     */
    private fun getOperatorListIdentifier():String{
        val mImageCoverageScope = OperatorImageWithCoverage()
        mImageCoverageScope.category = "postpaid"
        mImageCoverageScope.typeOfPlan = "mobile"
        mImageCoverageScope.state = "ALL"
        mImageCoverageScope.city = "ALL"
        return OperatorUtils.generateOperatorKey(mImageCoverageScope)
    }


    /**
     * Refills the fields from the view model each time the screen resumes. This is how a number
     * picked from contacts, or an operator chosen on the search screen, reaches the inputs.
     * Operators without bill fetch show the amount field and a pay label; the others hide it and
     * offer bill details.
     */
    override fun onResume() {
        super.onResume()
        setPhoneNumber(mViewModel.mSelectedNumber)
        val  mOperator = mViewModel.mSelectedOperator
        if (mOperator!=null){
            mOperatorEditText.setText(mOperator.operatorName)
            if (!mOperator.supportsFetchBill()){
                mAmountToPay.visibility = (View.VISIBLE)
                mProgressView.text = (getText(R.string.bill_pay))
            }else{
                mAmountToPay.visibility = (View.GONE)
                mProgressView.text = (getText(R.string.get_bill_detail))
            }
        }
    }
    override fun onClick( mView: View?) {

        // While the progress button is running, every click routed here is ignored, so a second
        // request cannot start.
        if (mProgressView.inProgressState()){
            return
        }
        when(mView?.id){
            R.id.add_from_contact_tv->{
                EventTagger.tagBBPSServiceEvent(
                    "bbps_postpaid_add_contact_clicked",
                    mViewModel.mServiceType,
                    context,
                    OlaMoneyActivity.TAG
                )
                mMovedToContactHelper = true
                checkAndRequestPermission()

            }
            R.id.et_operator_input->{
                // 1 opens the search screen, 0 means the fetch is still running, and any other
                // value means it failed.
                if (mListStatus == 1){
                    mViewModel.launchScreen(R.id.action_search_bar_clicked)
                }else if(mListStatus==0){
                    Toast.makeText(context,"Please wait while we fetch merchants",Toast.LENGTH_SHORT).show()
                }else{
                    BBPSUtils.showGenericError(context,"Operation Failed","We are unable to fetch merchants at this moment")
                    EventTagger.tagBBPSServiceEvent(
                        "bbps_postpaid_search_operator_screen_launch_error",
                        mViewModel.mServiceType,
                        context,
                        OlaMoneyActivity.TAG
                    )
                }
            }
            R.id.button_get_bill_details->{
                EventTagger.tagBBPSServiceEvent(
                    "bbps_fetch_bill_for_particular_service",
                    mViewModel.mServiceType,
                    context,
                    OlaMoneyActivity.TAG
                )
                // On valid input the fields are disabled and the progress button is started. Both
                // are reset by the bill or charge observer when the answer arrives.
                if (validateInputs()){
                    mAutoInputTextHelper.addRecentInput()
                    mProgressView.startProgress()
                    setFocusFromAllViews(false)
                    mAutoInputTextHelper.addRecentInput()
                    // prepareRequest must run after validateInputs, which rebuilds the
                    // subscription details the request carries.
                    mViewModel.startFetchingBill(prepareRequest())
                    EventTagger.tagBBPSServiceEvent(
                        "bbps_postpaid_enter_detail_screen_launch",
                        mViewModel.mServiceType,
                        context,
                        OlaMoneyActivity.TAG
                    )
                }else{
                    Toast.makeText(context,"Please enter valid inputs",Toast.LENGTH_SHORT).show()
                }

            }
            // Confirm button of the charge sheet shown by the bill charge observer. Payment starts
            // with the stored total, or 0.0 when no charge response was stored.
            R.id.cta_btn_green->{
                mAutoInputTextHelper.addRecentInput()
                mProgressView.stopProgress()
                mViewModel.startPaymentHelper(this,mBillChargeResponse?.totalAmount?:0.0)
            }
        }
    }

    //check if permission is done prior to opening contact list
    private fun checkAndRequestPermission() {
        // With permission already granted the picker opens directly; otherwise the permission
        // launcher's callback opens it once the user grants access.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            mLauncher.launch(Unit)
        } else {
            requestContactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }
    //final request for Fetch Bill call
    private fun prepareRequest(): FetchBillRequest{
        // Sends the selected number as device number and, when an operator is chosen, its operator
        // id and isBBPSTransaction value. Without an operator those fields keep their defaults.
        val mRequest = FetchBillRequest()
        mRequest.deviceType = "mobile_postpaid"
        mRequest.SubscriptionDetails = mViewModel.mSubscriptionDetails
        mViewModel.mSelectedOperator?.let {
            mRequest.isBBPSTransaction = it.isBBPSTransaction
            mRequest.operatorId = it.operator
        }
        mRequest.deviceNumber = mViewModel.mSelectedNumber
        return mRequest
    }

    //validation of all inputs
    private fun validateInputs(): Boolean {
        // Returns true only when the number, the amount (if shown) and the operator all pass. Each
        // failure sets an error on its layout, which the text watcher clears on the next edit.
        var mResult: Boolean = false

        mResult = mViewModel.mSelectedNumber?.let {
            // A number is valid when it has exactly 10 characters and starts with 6 to 9.
            // 9876543210 passes; 5876543210 and 987654321 fail.
            val mInputValidForNumber = it.length == 10 && it[0] in '6'..'9'
            if (mInputValidForNumber){
                // Both lists are rebuilt from scratch, so repeated taps do not pile up entries.
                // Every input field of the operator gets the selected number as its value, as one
                // KeyValue and one Triplet.
                mViewModel.mSubscriptionDetails.clear()
                mViewModel.mSubscriptionDetail.clear()
                mViewModel.mSelectedOperator?.let { mOperator ->
                    mOperator.inputFields?.let { mInputFieldList ->
                        for (mField in mInputFieldList) {
                            mViewModel.mSubscriptionDetails.add(
                                KeyValue(
                                    mField.name,
                                    mViewModel.mSelectedNumber
                                )
                            )
                            mViewModel.mSubscriptionDetail.add(
                                Triplet(
                                    mField.name,
                                    mField.label,
                                    mViewModel.mSelectedNumber
                                )
                            )
                        }
                    }
                }
                return@let true
            }
            else{
                mNumberEditLayout.error = "Please provide valid number"
                return@let false
            }
        }?:let {
            mNumberEditLayout.error = "Please provide valid number"
            return@let false
        }

        if (mAmountToPay.visibility == View.VISIBLE){
            mAmount = BBPSUtils.validateEnteredAmount(mAmountToPay.text.toString())
            // An amount of 0.0, or one below the operator's minimum, fails; with no operator
            // selected the fallback minimum is 10000.0. For a minimum of 100, entering 50 fails
            // and 150 passes.
            if (mAmount == 0.0 || mAmount < (mViewModel.mSelectedOperator?.getMinimumAmountAllowed()?:10000.0)){
                mAmountToPayEditLayout.error = String.format(getString(R.string.min_allowed_amount),mViewModel.mSelectedOperator?.getMinimumAmountAllowed())
                mResult = false
            }

        }
        // The operator is checked by the text shown in its field, not by the view model selection.
        if (TextUtils.isEmpty("${mOperatorEditText.text}")){
            mOperatorEditLayout.error = "Please select operator"
            mResult = false
        }

        return mResult
    }


    /**
     * The watcher is detached while the text is set, so this programmatic change skips
     * afterTextChanged. A null number leaves the field untouched.
     */
    private fun setPhoneNumber(mNumber: String?) {
        if (mNumber != null) {
            mNumberEditText.removeTextChangedListener(textWatcher)
            mNumberEditText.setText(mNumber)
            mNumberEditLayout.error = null
            mNumberEditText.addTextChangedListener(textWatcher)
        }

    }
    /**
     * Number and amount fields toggle focus, touch focus and enabled state. The operator field
     * only toggles touch focus and stays enabled, so its click listener remains active, guarded by
     * the progress check in onClick.
     */
    private fun setFocusFromAllViews(setFieldStatus: Boolean) {
        mNumberEditText.isFocusable = setFieldStatus
        mNumberEditText.isEnabled = setFieldStatus
        mNumberEditText.isFocusableInTouchMode = setFieldStatus
        mAmountToPay.isFocusable = setFieldStatus
        mAmountToPay.isEnabled = setFieldStatus
        mAmountToPay.isFocusableInTouchMode = setFieldStatus
        mOperatorEditText.isFocusableInTouchMode = setFieldStatus
    }
    override fun onRequestPermissionsResult(
        mRequestCode: Int,
        mPermissions: Array<out String>,
        mResults: IntArray
    ) {
        // Handles only the request-code path. It shows a toast but does not open the picker,
        // unlike the launcher callback.
        if (mRequestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (mResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utils.showCustomTextToast(context, getString(R.string.add_from_contact_permission_granted))
            } else {
                Utils.showCustomTextToast(context, getString(R.string.add_from_contact_permission_not_granted))
            }
        }
    }

    /**
     * Shared by the number, operator and amount fields; every change clears all three layout
     * errors.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            mNumberEditLayout.error = null
            mAmountToPayEditLayout.error = null
            mOperatorEditLayout.error = null
            if (mMovedToContactHelper) {
                mMovedToContactHelper = false
            } else {
                // Compares hash codes to tell whether the change came from the number field. Only
                // then is the text copied into the selected number; otherwise the errors of every
                // child of the operator inputs layout are cleared.
                if (mNumberEditText.text.hashCode() == s.hashCode()){
                    mViewModel.mSelectedNumber = s.toString()
                } else {
                    for (i in 0 until mOperatorLinearLayout.childCount) {
                        // Every child of that layout is cast to TextInputLayout, so any other
                        // child type would make this cast throw.
                        val mTI = mOperatorLinearLayout.getChildAt(i) as TextInputLayout
                        mTI.error = null
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    //registers the contact picker launcher
    private fun getContactSelectionLauncher(): ActivityResultLauncher<Unit> {
        // The picker result is handled only when a URI comes back; a cancelled pick yields null
        // and changes nothing.
        return registerForActivityResult(PickContact()) { uri: Uri? ->
            uri?.let {
                handleContactUri(it)
            }
        }
    }

    //actual implementation of the work done by contact Picker
    private fun handleContactUri(uri: Uri) {

        // Reads only the number column of the returned phone row. The field itself is filled from
        // the view model in onResume.
        val mProjection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)

        try {
            activity?.contentResolver?.query(uri, mProjection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val mColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val mNumber = cursor.getString(mColumnIndex)
                    mViewModel.mSelectedNumber = trimOutNumber(mNumber)
                }
            }
        } catch (e: Exception) {
            // Any query failure stores an empty number, which validateInputs then rejects because
            // its length is not 10.
            mViewModel.mSelectedNumber = ""
        }
    }

    /**
     * Keeps digits only, then the last ten: +91 98765-43210 becomes 919876543210 and then
     * 9876543210. A result with fewer than ten digits is kept whole, and null stays null.
     */
    private fun trimOutNumber(str: String?): String? {
        return  str?.replace("[^0-9]".toRegex(), "")?.let {
            it.substring(
                max(0, it.length - 10),
                it.length
            )
        }
    }
    /**
     * Success fills the recent list. An error shows the response message, or a default text, and
     * closes the progress dialog; any other state shows the progress dialog. Both dialogs appear
     * only while the refresh count is below 3.
     */
    private val mRecentlyTransactionListObserver= Observer<OneTimeEvent<NetworkStatus<List<Operator>>>>{
        val contentUtilityRecentList = it.contentIfNotHandled
        when {
            contentUtilityRecentList is NetworkStatus.Success -> {
                setRecentTransactions(contentUtilityRecentList.body)
            }
            contentUtilityRecentList is NetworkStatus.Error -> {
                if (OlaClient.getRefreshCount() < 3) {
                    var str = getString(R.string.msg_error_recently_paid_list);
                    contentUtilityRecentList.error?.run {
                        str = message;
                    }
                    showGenericError("Error",str);
                    mProgressAlertDialog?.dismiss()
                }
            }
            else -> {
                if (OlaClient.getRefreshCount() < 3) {
                    showProgressDialog(null)
                }
            }
        }
    }
    /**
     * A fetch-capable operator is handed to the view model, both fields are cleared, and the
     * screen moves straight to bill details. Otherwise the number is taken from the first list
     * option of an input field named Mobile Number. When one is found, the operator and number are
     * filled in as onResume would, with a proceed-to-pay label.
     */
    val mRecentItemClicked =object : BBPSRecentTransactionsAdapter.ItemClickInterface{
        override fun viewClicked(view: View?, mOperator: Operator?) {
            if (mOperator != null && mOperator.supportsFetchBill()) {
                mViewModel.setOperatorFromRecentTransaction(mOperator)
                mOperatorEditText.text?.clear()
                mNumberEditText.text?.clear()
                findNavController().navigate(R.id.BillDetailFragment)
            }else{
                var mPhoneNumber=""
                for (inputFieldsItem in mOperator?.inputFields!!) {
                    if (inputFieldsItem.name.equals("Mobile Number")){
                        if (inputFieldsItem.listOptions.isNotEmpty()) {
                            mPhoneNumber = inputFieldsItem.listOptions[0]
                            break
                        }
                    }
                }
                if (mPhoneNumber.isNotEmpty()){
                    mViewModel.mSelectedOperator = mOperator
                    mViewModel.mSelectedNumber = mPhoneNumber
                    setPhoneNumber(mViewModel.mSelectedNumber)
                    val  mOperator = mViewModel.mSelectedOperator
                    if (mOperator!=null){
                        mOperatorEditText.setText(mOperator.operatorName)
                        if (!mOperator.supportsFetchBill()){
                            mAmountToPay.visibility = (View.VISIBLE)
                            mProgressView.text = (getText(R.string.proceed_to_pay))
                        }else{
                            mAmountToPay.visibility = (View.GONE)
                            mProgressView.text = (getText(R.string.get_bill_detail))
                        }
                    }
                }
            }
        }
    }

    //Recently paid request success data Handler.
    private fun setRecentTransactions(
        mRecentTransactions: List<Operator>?) {
        // Needs an attached activity and a non-null list. A non-empty list shows a horizontal row
        // whose taps go to mRecentItemClicked, and an empty one hides the section. The progress
        // dialog is dismissed in every case.
        val mBaseActivity = activity
        if (mBaseActivity != null && mRecentTransactions != null) {
            if (mRecentTransactions.isNotEmpty()) {
                mLinearLayoutRecentlyPaid.visibility = View.VISIBLE
                rvRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // Illustration icon of the current service type, or a placeholder when no service
                // type is set.
                val mIcon: Int =mViewModel.mServiceType?.mIllustrationIconId
                    ?: R.drawable.ic_insurance_place_holder_small
                val mBilBBSRecentTransactionsAdapter = BBPSRecentTransactionsAdapter(
                    mBaseActivity,
                    mRecentTransactions,
                    mRecentItemClicked,
                    mIcon

                )
                rvRecyclerView.adapter = mBilBBSRecentTransactionsAdapter
            } else {
                mLinearLayoutRecentlyPaid.visibility = View.GONE
            }
        }
        mProgressAlertDialog?.dismiss()
    }
    /**
     * Ignored while the payment dialog is showing. On success a fetch-capable operator goes to the
     * details screen. Otherwise, with a positive amount, charges for that amount are requested,
     * and the progress button keeps running until the charge observer stops it.
     */
    var mUtilityBillObserver= Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>>{
        if (mViewModel.mPaymentDialogShown) return@Observer
        val mData = it.contentIfNotHandled
        if (mData is NetworkStatus.Success){

            mViewModel.mSelectedOperator?.let { mOperator ->
                if (mOperator.supportsFetchBill()) {
                    setFocusFromAllViews(true)
                    mViewModel.launchScreen(R.id.action_operator_details_entered)
                    mProgressView.stopProgress()
                }else{
                    if (mAmount>0.0){
                        mViewModel.startFetchingCharges(mAmount,null,mOperator.isBBPSTransaction)
                    }
                }
            }
        }else if (mData is NetworkStatus.Error && OlaClient.getRefreshCount() < 3){
            setFocusFromAllViews(true)
            BBPSUtils.showGenericError(context ,"Operation Failed",mData.error?.message ?: "Unable to get Bill Id")
            mProgressView.stopProgress()
        }

    }
    /**
     * Last successful charge response, read by the confirm branch of onClick for the payment
     * amount.
     */
    var mBillChargeResponse: BillChargeResponse?=null

    var mBottomSheetDialog: BottomSheetDialog?=null
    /**
     * Every event, whatever its state, re-enables the fields and stops the progress button.
     * Success stores the response and shows the confirmation sheet with this fragment as click
     * listener, so its confirm button lands in onClick.
     */
    val mBillChargeObserver= Observer<OneTimeEvent<NetworkStatus<BillChargeResponse>>>{event->
        val mContent = event.contentIfNotHandled
        setFocusFromAllViews(true)
        when(mContent){
            is NetworkStatus.Success->{
                mBillChargeResponse = mContent.body
                BBPSUtils.showBottomBillSheet(context,mContent.body,"Confirm Details",String.format(resources.getString(R.string.for_operator),mViewModel.mSelectedNumber),"Confirm","Cancel",this@MobilePostpaidFragment)
            }
            is NetworkStatus.Error->{
                if (OlaClient.getRefreshCount() < 3) {
                    BBPSUtils.showGenericError(
                        context,
                        "Operation Failed",
                        mContent.error?.message ?: "Unable to Load Final Charges"
                    )
                }
            }
            else->{

            }
        }
        mProgressView.stopProgress()

    }
    /**
     * Part of the payment interface. requireActivity throws when the fragment is not attached;
     * isFragmentAdded reports that state.
     */
    override fun getParentActivity(): FragmentActivity {
        return requireActivity()
    }
    override fun isFragmentAdded(): Boolean {
        return isAdded
    }

    //contract for picking a phone number from the contacts
    inner class PickContact : ActivityResultContract<Unit, Uri?>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            return Intent(
                Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI
            ).apply {
                type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            return if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.data
            } else {
                null
            }
        }
    }
    /**
     * A dialog already showing is dismissed and replaced, and an empty or null message falls back
     * to the please-wait text. The dialog ignores back and outside taps, so it stays until the
     * recent-list code dismisses it. Nothing happens when the fragment is not added.
     */
    protected fun showProgressDialog(str: String?) {
        if (isAdded()) {
            if (mProgressAlertDialog != null && mProgressAlertDialog!!.isShowing) {
                mProgressAlertDialog?.dismiss()
                mProgressAlertDialog = null
            }
            if (mProgressAlertDialog == null) {
                mProgressAlertDialog = LollipopAlertDialog.showProgressDialogWithMessage(
                    requireContext(),
                    if (TextUtils.isEmpty(str)) getString(R.string.please_wait) else str
                )
            }
            mProgressAlertDialog?.show()
            mProgressAlertDialog?.setCancelable(false)
            mProgressAlertDialog?.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Replaces any visible error sheet with a new one, and shows nothing if the sheet view cannot
     * be built. The got-it button dismisses through mErrorDialog, which is assigned right after
     * the sheet is created, before any tap can occur.
     */
    private fun showGenericError(header:String?,error:String?) {
        if (mErrorDialog != null && mErrorDialog!!.isShowing()) {
            mErrorDialog?.dismiss()
        }
        val mBottomSheetView: View = CommonUtils.getInterventionSheetView(
            requireContext(),
            BottomSheetViewBuilder()
                .setImageResource(R.drawable.om_error)
                .setHeader(if (TextUtils.isEmpty(header)) "Error Occured" else header)
                .setMessage(error)
                .setButton(getString(R.string.got_it), true)
        )?: return
        val mBottomSheetDialog: BottomSheetDialog? = CommonUtils.showAsBottomSheet(
            requireContext(),
            mBottomSheetView,
            mBottomSheetView.findViewById<View>(R.id.cta_btn_green),
            View.OnClickListener { mErrorDialog?.dismiss() },
            null
        )
        mErrorDialog = mBottomSheetDialog
        mErrorDialog?.setCancelable(false)
        mErrorDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Contact picker launcher assigned in onCreateView. It is used both directly and from the
     * permission callback.
     */
    lateinit var mLauncher: ActivityResultLauncher<Unit>

}
