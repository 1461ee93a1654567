/*
 * Drives bill-payment and mobile-recharge screens. Each request method launches a coroutine in
 * viewModelScope, calls BBPSRepository, wraps the result in a new OneTimeEvent and sets it on a
 * LiveData for the UI to observe. A typical flow runs like this: pick an operator, build a
 * FetchBillRequest, fetch the bill with startFetchingBill, fetch charges, open or start payment
 * through PaymentHandler, then poll status and fetch the receipt. The methods share mutable
 * fields, chiefly mSelectedOperator, mSubscriptionDetails and mUtilityBillDetail. Later steps
 * silently do nothing while the bill detail is still null. Most API failures are also reported
 * through EventTagger.tagApiFailiure.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.endpoints.BBPSRepository
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum.*
import com.lorvinor.olamoneyrest.models.Triplet
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.Payment2FAType
import com.lorvinor.olamoneyrest.utils.PaymentHandler
import com.lorvinor.olamoneyrest.utils.PaymentHandler.PaymentActivityInterface
import java.util.ArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Extends AndroidViewModel so the Application is at hand for string resources, EventTagger calls
 * and repository calls without holding an Activity.
 */
class BBPSViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Used as the tag for OlaLog output and for the download-invoice event.
     */
    val mTAG = BBPSViewModel::class.java.simpleName
    /**
     * Chooses the title in setHeader; null or an unmatched type yields the prepaid title.
     * setOperatorFromRecentTransaction derives it from the operator's typeOfPlan.
     */
    var mServiceType: RechargeTypeEnum? = null
    /**
     * Holds the body of the last recent-transactions response; it becomes null when that response
     * carries no body.
     */
    private var mRecentTransactionList: List<Operator>? = null
    /**
     * Replaced by each fetchOperators result before observers are notified, so code reacting to
     * mOperators already sees the new list here.
     */
    var mOperatorList: List<Operator>? = null
    var mOperatorListIdentifier: String? = null
    /**
     * Every response, success or error, is posted as a fresh OneTimeEvent.
     */
    var mRecentTransactions: MutableLiveData<OneTimeEvent<NetworkStatus<List<Operator>>>> =
        MutableLiveData()
    var mIsFromBBPSServiceFragmentRecentTransaction = false
    /**
     * Holds a screen resource id; launchScreen writes it, for example R.id.BottomSheet_progress
     * before a transaction starts.
     */
    var mScreenLaunchAction: MutableLiveData<Int> = MutableLiveData()
    var mScreenLaunchActionForPrepaid: MutableLiveData<String> = MutableLiveData()
    var mScreenLaunchActionForPendingPrepaid: MutableLiveData<String> = MutableLiveData()
    var mOperators: MutableLiveData<OneTimeEvent<NetworkStatus<List<Operator>>>> =
        MutableLiveData()
    var mUtilityBillDetailResponse: MutableLiveData<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> =
        MutableLiveData()
    var mBillChargeResponse: MutableLiveData<OneTimeEvent<NetworkStatus<BillChargeResponse>>> =
        MutableLiveData()
    var mUtilityBillPaymentResponse: MutableLiveData<OneTimeEvent<NetworkStatus<UtilityBillPaymentResponse>>> =
        MutableLiveData()
    var mMobileRechargeResponse: MutableLiveData<OneTimeEvent<NetworkStatus<MobileRechargeResponse>>> =
        MutableLiveData()
    var mPaymentPollingStatus: MutableLiveData<OneTimeEvent<NetworkStatus<RechargeStatusResponse>>> =
        MutableLiveData()
    var mReceiptResponse: MutableLiveData<OneTimeEvent<NetworkStatus<BillReceiptResponse>>> =
        MutableLiveData()
    var mTransactionId: String? = null
    /**
     * Only the job from the latest pollForPaymentStatus call is kept; an earlier job's reference
     * is overwritten without being cancelled.
     */
    var mPollingJob: Job? = null
    var mStates: MutableList<String> = mutableListOf("Karnataka", "Bihar", "UP", "Assam")
    var mCities: MutableList<String> = mutableListOf("Bengaluru", "Muzaffarpur", "Guwahati")
    var mSelectedCity: String? = null
    var mSelectedState: String? = null
    var mSelectedNumber: String? = null

    /**
     * Written by startFetchingBill, including with null on a failed fetch. Charges, the payment
     * helpers, start and fetchReceipt all return without acting while it is null.
     */
    var mUtilityBillDetail: UtilityBillDetailResponse? = null
    /**
     * startDownloadingReceipt reads its transactionId; if this object or that id is null, no
     * download happens.
     */
    var mUtilityBillPayment: UtilityBillPaymentResponse? = null
    /**
     * Set by start only on the BBPS branch, just before the payment request.
     */
    var mAmount = 0.0
    var mFetchBillRequest: FetchBillRequest? = null
    /**
     * Parallel to mSubscriptionDetails but keeps the field label too, as name, label, value. The
     * subscriptionDetails getter clears and refills both lists together.
     */
    var mSubscriptionDetail: MutableList<Triplet> = ArrayList()
    /**
     * Passed by reference into every FetchBillRequest built here, so a later rebuild also changes
     * requests already built.
     */
    var mSubscriptionDetails: MutableList<KeyValue> = ArrayList()
    var mObservePayment: MutableLiveData<Boolean> = MutableLiveData()
    var mPaymentDialogShown = false
    var mMobileRechargeRequestBody: MobileRechargeRequestBody? = null
    var mSelectedOperator: Operator? = null
    var mServiceConstant: String? = null
    var mIsFromFromRecentTransactionFlow = false
    var mSearchBarHint = "Search your operator"
    var mSearchBarScreenHeader = "Enter Details"
    /**
     * Exposed read-only through sharedData.
     */
    var sharedAmount = 0.0
    val context: Application = application
    var mBBPSRepo: BBPSRepository = BBPSRepository.getInstance()
    var mOMSessionInfo: OMSessionInfo = OMSessionInfo.getInstance()
    /**
     * Clears the session's Juspay data before publishing the action, so the session holds none of
     * it when the new screen reacts. setValue requires the main thread.
     */
    fun launchScreen(action: Int) {
        OMSessionInfo.getInstance().clearJuspayData()
        mScreenLaunchAction.setValue(action)
    }

    fun launchScreenForPrepaid(state: String) {
        mScreenLaunchActionForPrepaid.setValue(state)
    }

    fun openPendingForPrepaid() {
        mScreenLaunchActionForPendingPrepaid.setValue("Pending")
    }

    /**
     * Each filter defaults to "ALL". Callers pass only the filters they want to narrow, for
     * example fetchOperators(category = "X") keeps plan, state and city at "ALL".
     */
    fun fetchOperators(
        typeOfPlan: String = "ALL",
        category: String = "ALL",
        state: String = "ALL",
        city: String = "ALL"
    ) {
        viewModelScope.launch {
            val networkStatus =
                mBBPSRepo.getOperators(
                    typeOfPlan,
                    category,
                    state,
                    city,
                    context
                )
            // On an error response the body is null, so the previously loaded list is discarded.
            mOperatorList = networkStatus.body
            mOperators.setValue(OneTimeEvent(networkStatus))
        }
    }


    /**
     * Posts the bill detail to mUtilityBillDetailResponse and keeps it in mUtilityBillDetail,
     * which gates every later payment step. The request is stored only after the call returns.
     */
    fun startFetchingBill(fetchBillRequest: FetchBillRequest) {
        viewModelScope.launch {
            OlaLog.e(mTAG, "fetchBillRequest=$fetchBillRequest")
            val networkStatus = mBBPSRepo.getUtilityBillDetail(fetchBillRequest)
            mFetchBillRequest = fetchBillRequest
            // Overwritten even on failure; a failed fetch therefore blocks charges, payment and
            // receipt until a fetch succeeds.
            mUtilityBillDetail = networkStatus.body
            mUtilityBillDetailResponse.setValue(OneTimeEvent(networkStatus as NetworkStatus<UtilityBillDetailResponse>))
            // Failures are tagged after the event is posted, so observers are not delayed by
            // analytics.
            if (networkStatus is NetworkStatus.Error) {
                val error = networkStatus.error
                EventTagger.tagApiFailiure(
                    "api_failed",
                    "v1/servicePayments/utility/fetchUtilityBill",
                    error?.message,
                    context,
                    OlaMoneyActivity.TAG
                )
            }
        }
    }

    /**
     * Builds the bill-fetch request from the current selection. In the recent-transaction flow,
     * reading subscriptionDetails rebuilds the subscription lists from the operator's input fields
     * first. deviceNumber takes the first subscription value, or falls back to the session phone
     * number when the list is empty. Example: fields A with options [x, y] and B with none give
     * SubscriptionDetails [A=x] and deviceNumber "x".
     */
    fun getFetchBillRequest(amount: String?): FetchBillRequest {
        if (mIsFromFromRecentTransactionFlow) {
            subscriptionDetails
        }
        val fetchBillRequest = FetchBillRequest()
        fetchBillRequest.deviceType = mServiceConstant
        fetchBillRequest.SubscriptionDetails = mSubscriptionDetails
        if (mSelectedOperator != null) {
            fetchBillRequest.isBBPSTransaction = mSelectedOperator?.isBBPSTransaction!!
            fetchBillRequest.operatorId = mSelectedOperator!!.operator
            // The caller's amount is used only for operators that cannot fetch a bill; for the
            // others amountToBePaid stays unset.
            if (!mSelectedOperator!!.supportsFetchBill()) {
                fetchBillRequest.amountToBePaid = amount
            }
        }
        fetchBillRequest.deviceNumber =
            if (mSubscriptionDetails.size > 0) mSubscriptionDetails[0].value else OMSessionInfo.getInstance().phoneNumber
        return fetchBillRequest
    }

    // Rebuilds the subscription details from the first option of each input field of the selected operator
    private val subscriptionDetails: Unit
        /**
         * A getter with side effects that returns Unit: every read clears both lists and refills
         * them. Fields with null or empty listOptions are skipped, and entries keep the order of
         * inputFields. With no selected operator, both lists end up empty.
         */
        private get() {
            mSubscriptionDetails.clear()
            mSubscriptionDetail.clear()
            if (mSelectedOperator != null) {
                for (fieldAttribute in mSelectedOperator!!.inputFields) {
                    if (fieldAttribute?.listOptions != null && fieldAttribute.listOptions!!.isNotEmpty()) {
                        val value = fieldAttribute.listOptions!![0]
                        mSubscriptionDetails.add(KeyValue(fieldAttribute.name, value))
                        mSubscriptionDetail.add(
                            Triplet(
                                fieldAttribute.name, fieldAttribute.label, value
                            )
                        )
                    }
                }
            }
        }

    /**
     * Requests charges for the bill currently held in mUtilityBillDetail, using its uniqueBillId.
     * With no fetched bill it returns without posting anything, so the observer gets no event.
     */
    fun startFetchingCharges(
        amount: Double,
        couponCode: String?,
        isBBPSTransaction: Boolean
    ) {
        viewModelScope.launch {
            if (mUtilityBillDetail == null) {
                return@launch
            }
            // The route type sent to getBillCharges is always null from this path.
            val routeType: String? = null
            val networkStatus = mBBPSRepo.getBillCharges(
                mUtilityBillDetail!!.uniqueBillId,
                amount,
                couponCode,
                routeType,
                isBBPSTransaction
            )
            mBillChargeResponse.setValue(OneTimeEvent(networkStatus as NetworkStatus<BillChargeResponse>))
            if (networkStatus is NetworkStatus.Error) {
                val error = networkStatus.error
                EventTagger.tagApiFailiure(
                    "api_failed",
                    "v1/servicePayments/utility/fetchCharges",
                    error?.message,
                    context,
                    OlaMoneyActivity.TAG
                )
            }
        }
    }

    /**
     * Stores the request body first, because start later sends mMobileRechargeRequestBody on its
     * non-BBPS branch. The payment itself begins only if an operator is selected; otherwise the
     * body is still kept.
     */
    fun requestNonBBPSPayment(
        payementInterface: PaymentActivityInterface,
        mobileRechargeRequestBody: MobileRechargeRequestBody
    ) {
        mMobileRechargeRequestBody = mobileRechargeRequestBody
        mSelectedOperator?.let {
            PaymentHandler(
                it, mobileRechargeRequestBody.amount.toDouble(),
                null, payementInterface
            )
                .startNonBBPSPayment()
        }
    }

    /**
     * Opens the payment dialog for the fetched bill. mSelectedOperator must be set whenever a bill
     * detail exists, since the cast throws on null.
     */
    fun callpaymentPP(payementInterface: PaymentActivityInterface, mAmount: Double) {
        if (mUtilityBillDetail != null) {
            PaymentHandler(
                mSelectedOperator as Operator, mAmount,
                mUtilityBillDetail!!, payementInterface
            )
                .createDialog()
        }
    }

    /**
     * The operator parameter shadows the field of the same name; the dialog uses the one passed
     * in.
     */
    fun callpaymentPPrecharge(
        payementInterface: PaymentActivityInterface,
        mAmount: Double,
        mSelectedOperator: Operator
    ) {
        if (mUtilityBillDetail != null) {
            PaymentHandler(
                mSelectedOperator, mAmount,
                mUtilityBillDetail!!, payementInterface
            )
                .createDialog()
        }
    }

    /**
     * Stores the amount in the session before any check, so it is saved even when payment does not
     * start. For example, amount 0 is stored but fails the amount > 0 test.
     */
    fun startPaymentHelper(
        payementInterface: PaymentActivityInterface,
        amount:
        Double
    ) {
        OMSessionInfo.getInstance().setAmount(amount)
        Log.e("amount_", "" + amount)
        // Payment starts only with a fetched bill, a selected operator and a positive amount;
        // otherwise nothing happens and no event is posted.
        if (mUtilityBillDetail != null && mSelectedOperator != null && amount > 0) {

            PaymentHandler(
                mSelectedOperator!!, amount,
                mUtilityBillDetail!!, payementInterface
            )
                .startPayment()
        }
    }

    /**
     * Same as startPaymentHelper, but it uses the given operator and does not store the amount in
     * the session.
     */
    fun startPaymentHelpers(
        payementInterface: PaymentActivityInterface,
        amount: Double,
        mSelectedOperator: Operator
    ) {
        if (mUtilityBillDetail != null && amount > 0) {

            PaymentHandler(
                mSelectedOperator, amount,
                mUtilityBillDetail!!, payementInterface
            )
                .startPayment()
        }
    }

    /**
     * Shows the progress sheet synchronously before the coroutine starts, so it is visible while
     * startTransactionWork runs.
     */
    fun startTransaction(amount: Double, moperator: Operator) {
        launchScreen(R.id.BottomSheet_progress)
        viewModelScope.launch {
            startTransactionWork(moperator, amount)
        }
    }

    /**
     * Read-only view of sharedAmount.
     */
    val sharedData: Double
        get() = sharedAmount

    /**
     * Picks the branch from moperatorprepaid, which callpaymentPPs sets, and not from
     * mSelectedOperator. A BBPS operator pays the fetched bill by uniqueBillId and keeps the
     * transaction id. Anything else, including a null moperatorprepaid, falls to the non-BBPS
     * recharge. That recharge is sent only when mSelectedOperator is non-BBPS and
     * requestNonBBPSPayment has stored a body.
     */
    fun start(amount: Double) {
        viewModelScope.launch {
            if (moperatorprepaid?.isBBPSTransaction == true) {
                this@BBPSViewModel.mAmount = amount
                if (mUtilityBillDetail != null && moperatorprepaid != null) {
                    val networkStatus = mBBPSRepo.requestUtilityBillPayment(
                        mUtilityBillDetail!!.uniqueBillId, amount, null, null,
                        mUtilityBillDetail!!.isBBPSTransaction
                    )
                    // Null on error, which replaces any earlier transaction id.
                    mTransactionId = networkStatus.body?.transactionId
                    mUtilityBillPaymentResponse.setValue(OneTimeEvent(networkStatus as NetworkStatus<UtilityBillPaymentResponse>))
                }
            } else {
                if (mSelectedOperator != null && !mSelectedOperator!!.isBBPSTransaction && mMobileRechargeRequestBody != null) {
                    val networkStatus =
                        mBBPSRepo.requestNonBBPSPayment(mMobileRechargeRequestBody!!)
                    mMobileRechargeResponse.setValue(OneTimeEvent(networkStatus as NetworkStatus<MobileRechargeResponse>))
                    if (networkStatus is NetworkStatus.Error) {
                        val error = networkStatus.error
                        EventTagger.tagApiFailiure(
                            "api_failed",
                            "v4/servicePayments/rechargeMobile",
                            error?.message,
                            context,
                            OlaMoneyActivity.TAG
                        )
                    }
                }
            }
        }
    }

    /**
     * Makes a single status request per call and posts its result; repeated polling comes from
     * calling it again. The job is kept so cancelPolling can stop an in-flight request.
     */
    fun pollForPaymentStatus(transactionId: String) {
        mPollingJob = viewModelScope.launch {
            val networkStatus = mBBPSRepo.requestRechargeStatus(transactionId)
            mPaymentPollingStatus.setValue(OneTimeEvent(networkStatus as NetworkStatus<RechargeStatusResponse>))
            if (networkStatus is NetworkStatus.Error) {
                val error = networkStatus.error
                EventTagger.tagApiFailiure(
                    "api_failed",
                    "v2/servicePayments/getRechargeStatus",
                    error?.message,
                    context,
                    OlaMoneyActivity.TAG
                )
            }
        }
    }

    /**
     * No effect when no poll was started; cancelling a finished job is also harmless.
     */
    fun cancelPolling() {
        if (mPollingJob != null) {
            mPollingJob!!.cancel()
        }
    }

    /**
     * Needs both a fetched bill and its uniqueBillId; if either is missing it returns without
     * posting to mReceiptResponse.
     */
    fun fetchReceipt() {
        viewModelScope.launch {
            if (mUtilityBillDetail == null) {
                return@launch
            }
            if (mUtilityBillDetail!!.uniqueBillId == null) {
                return@launch
            }
            val networkStatus =
                mBBPSRepo.getBillReceipt(mUtilityBillDetail!!.uniqueBillId)
            mReceiptResponse.setValue(OneTimeEvent(networkStatus as NetworkStatus<BillReceiptResponse>))
            if (networkStatus is NetworkStatus.Error) {
                val error = networkStatus.error
                EventTagger.tagApiFailiure(
                    "api_failed",
                    "v3/servicePayments/utility/billPaymentDetails",
                    error?.message,
                    context,
                    OlaMoneyActivity.TAG
                )
            }
        }
    }

    fun startDownloadingReceipt(
        context: Context,
        launchers: ActivityResultLauncher<String>,
        taskId: Int,
        fileName: String
    ) {
        viewModelScope.launch {
            if (mUtilityBillPayment != null) {
                val transactionId = mUtilityBillPayment!!.transactionId
                if (transactionId != null) {
                    mBBPSRepo.downloadReceipt(
                        context,
                        transactionId,
                        launchers,
                        taskId,
                        fileName
                    )
                    EventTagger.tagBBPSServiceEvent(
                        "bbps_download_invoice",
                        mServiceType,
                        this@BBPSViewModel.context,
                        this@BBPSViewModel.mTAG
                    )
                }
            }
        }
    }

    /**
     * Maps mServiceType to a localized title. Each branch returns directly; null and any unlisted
     * type fall back to the same prepaid string as TYPE_PREPAID.
     */
    fun setHeader(): String {
        return when (mServiceType) {
            TYPE_ELECTRICITY -> {
                return getApplication<Application>().resources.getString(R.string.electricity)
            }
            TYPE_GAS -> {
                return getApplication<Application>().resources.getString(R.string.gas)
            }
            TYPE_BROADBAND -> {
                return getApplication<Application>().resources.getString(R.string.broadband_billpay_dashboard_name)
            }
            TYPE_PREPAID -> {
                return getApplication<Application>().resources.getString(R.string.prepaid)
            }
            TYPE_LANDLINE -> {
                return getApplication<Application>().resources.getString(R.string.landline_billpay_dashboard_name)
            }
            TYPE_WATER -> {
                return getApplication<Application>().resources.getString(R.string.water_billpay_dashboard_name)
            }
            TYPE_INSURANCE -> {
                return getApplication<Application>().resources.getString(R.string.insurance_header)
            }
            TYPE_DTH -> {
                return getApplication<Application>().resources.getString(R.string.dth)
            }
            TYPE_MOBILE_BILL -> {
                return getApplication<Application>().resources.getString(R.string.postpaid)
            }
            TYPE_CABLETV -> {
                return getApplication<Application>().resources.getString(R.string.cable)
            }
            TYPE_EDUCATION -> {
                return getApplication<Application>().resources.getString(R.string.education)
            }
            TYPE_CREDIT_CARD -> {
                return getApplication<Application>().resources.getString(R.string.credit_card)
            }
            TYPE_FASTAG -> {
                return getApplication<Application>().resources.getString(R.string.fastag)
            }
            TYPE_HEALTH_INSURANCE -> {
                return getApplication<Application>().resources.getString(R.string.health_insurance)
            }
            TYPE_LIFE_INSURANCE -> {
                return getApplication<Application>().resources.getString(R.string.bbps_life_insurance)
            }
            TYPE_LOAN -> {
                return getApplication<Application>().resources.getString(R.string.bbps_loan_repayment)
            }
            TYPE_LPG -> {
                return getApplication<Application>().resources.getString(R.string.bbps_lpg_gas)
            }
            TYPE_MUNICIPAL_TAX -> {
                return getApplication<Application>().resources.getString(R.string.bbps_municipal_tax)
            }
            TYPE_MUNICIPAL_SERVICE -> {
                return getApplication<Application>().resources.getString(R.string.bbps_municipal_service)
            }
            TYPE_SUBSCRIPTION -> {
                return getApplication<Application>().resources.getString(R.string.bbps_subscription)
            }
            TYPE_HOSPITAL -> {
                return getApplication<Application>().resources.getString(R.string.bbps_hospital)
            }
            else -> return getApplication<Application>().resources.getString(R.string.prepaid)
        }
    }

    /**
     * Uses postValue, unlike the setValue calls elsewhere, so it can be called from a background
     * thread; rapid calls may deliver only the last value.
     */
    fun makeViewActive(active: Boolean) {
        mObservePayment.postValue(active)
    }

    /**
     * maxSize is passed through to the repository to limit the list. The body is kept in
     * mRecentTransactionList before the event is posted.
     */
    fun fetchRecentTransactions(typeOfPlan: String, maxSize: Int) {
        viewModelScope.launch {
            val response = mBBPSRepo.getRecentTransactions(typeOfPlan, maxSize)
            mRecentTransactionList = response.body
            mRecentTransactions.setValue(OneTimeEvent(response))
            if (response is NetworkStatus.Error) {
                val error = response.error
                EventTagger.tagApiFailiure(
                    "api_failed",
                    "v1/servicePayments/utility/recentTransaction",
                    error?.message,
                    context,
                    OlaMoneyActivity.TAG
                )
            }
        }
    }

    /**
     * Sets the flag that makes getFetchBillRequest rebuild subscription details from the
     * operator's first options. No method in this class clears it, so it stays true for later
     * requests. A null operator yields a service type derived from a null typeOfPlan.
     */
    fun setOperatorFromRecentTransaction(operator: Operator?) {
        mSelectedOperator = operator
        mServiceType = RechargeTypeEnum.getRechargeTypeEnumForTypeOfPlan(operator?.typeOfPlan)
        mServiceConstant = operator?.typeOfPlan
        mIsFromFromRecentTransactionFlow = true
    }

    /**
     * Builds a prepaid request straight from the arguments with deviceType "mobile_prepaid". It
     * uses mSubscriptionDetails as it stands, without the rebuild that getFetchBillRequest may do.
     */
    fun getFetchBillRequestForPrepaid(
        amount: String,
        mPhoneNumber: String,
        operator: String,
        bbps: Boolean,
        payment2FAType: Payment2FAType
    ): FetchBillRequest {
        val fetchBillRequest = FetchBillRequest()
        fetchBillRequest.SubscriptionDetails = mSubscriptionDetails
        fetchBillRequest.isBBPSTransaction = bbps
        fetchBillRequest.operatorId = operator
        fetchBillRequest.amountToBePaid = amount
        fetchBillRequest.deviceNumber = mPhoneNumber
        fetchBillRequest.deviceType = "mobile_prepaid"
        return fetchBillRequest
    }

    /**
     * Chosen by callpaymentPPs; its isBBPSTransaction flag decides which branch start takes.
     */
    var moperatorprepaid: Operator? = null
    fun callpp(
        payementInterface: PaymentActivityInterface,
        rechargeAmount: Int, mSelectedOperator: Operator
    ) {
        if (mUtilityBillDetail != null) {
            PaymentHandler(
                mSelectedOperator, rechargeAmount.toDouble(),
                mUtilityBillDetail!!, payementInterface
            )
                .createDialog()
        }
    }

    /**
     * Int-amount counterpart of startTransaction: it shows the progress sheet first, then runs
     * startTransactionsWork in a coroutine.
     */
    fun startTransactions(rechargeAmount: Int, mSelectedOperator: Operator) {
        launchScreen(R.id.BottomSheet_progress)
        viewModelScope.launch {
            startTransactionsWork(mSelectedOperator, rechargeAmount)
        }
    }

    /**
     * Records the operator and amount before the bill check, so start sees them even when no
     * dialog opens because no bill was fetched.
     */
    fun callpaymentPPs(
        paymentActivityInterface: PaymentActivityInterface,
        recharege: Int, moperator: Operator
    ) {
        moperatorprepaid = moperator
        mrecharege = recharege
        if (mUtilityBillDetail != null) {
            PaymentHandler(
                moperator, recharege.toDouble(),
                mUtilityBillDetail!!, paymentActivityInterface
            )
                .createDialog()
        }
    }

    /**
     * Amount last passed to callpaymentPPs; it stays null until that method runs.
     */
    var mrecharege: Int? = null
}
