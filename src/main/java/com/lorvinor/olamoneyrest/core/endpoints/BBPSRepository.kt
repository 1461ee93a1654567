/*
 * Serves bill-payment, recharge, receipt and complaint data to callers as one shared instance that
 * wraps NetworkClient. Most methods pass their arguments to NetworkClient and return its
 * NetworkStatus unchanged. getOperators and getComplaintConfig first compare version values held
 * by OMSessionInfo and BBPSSupportConfigCache, and answer from local storage when those versions
 * match. getOperators also writes a successful network result to the operator DAO and only then
 * records the list version, so later calls can read the cache.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.app.Application
import android.content.Context

import androidx.activity.result.ActivityResultLauncher

import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.BBPSSupportConfigCache
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintStatusResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.OperatorListResponse
import com.lorvinor.olamoneyrest.models.responses.RecentComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so callers obtain the single instance through getInstance.
 */
class BBPSRepository private constructor() {

    /**
     * The client is fetched once, when the repository is constructed, and reused by every call.
     */
    private var mNetworkClient: NetworkClient = NetworkClient.getInstance()
    protected val TAG = "BBPSRepository"
    private val GET_OPERATORS = "/servicePayments/operatorConfig/operators"
    private val GET_UTILITY_BILL_DETAILS = "/servicePayments/utility/fetchUtilityBill"
    private val GET_RECHARGE_STATUS = "/servicePayments/getRechargeStatus"
    private val GET_UTILITY_BILL_PAID = "/servicePayments/utility/payUtilityBill"
    private val GET_UTILITY_BILL_CHARGES = "/servicePayments/utility/fetchCharges"

    private val GET_OPERATOR_CIRCLE = "/servicePayments/operatorConfig/operators"
    private val FAILED = "failed"

    companion object {
        @Volatile
        private var mRepository: BBPSRepository? = null
        val ERROR_MSG_COMMON: String = "Something went wrong"
        fun getInstance(): BBPSRepository {
            if (mRepository == null) {
                synchronized(NetworkClient::class.java) {
                    // The second check inside the lock stops two threads that both passed the
                    // first check from each building an instance.
                    if (mRepository == null) {
                        mRepository = BBPSRepository()
                    }
                }
            }
            // Nothing resets mRepository, so it is non-null here once the block has run.
            return mRepository!!
        }
    }

    /**
     * A Success with a null body becomes an Error carrying ERROR_MSG_COMMON, and any other status
     * keeps its which and error. The cast checks only that the body is a List, not the element
     * type.
     */
    suspend fun getRecentTransactions(typeOfPlan: String, maxListSize: Int): NetworkStatus<List<Operator>> {
        return when (val list = mNetworkClient.getRecentTransactions(typeOfPlan, maxListSize)) {
            is NetworkStatus.Success -> {
                (list.body as List<Operator>?)?.run {
                    NetworkStatus.Success(list.which, this)
                } ?: NetworkStatus.Error(
                    list.which, ErrorResponse(
                        ERROR_MSG_COMMON
                    )
                )
            }
            else -> NetworkStatus.Error(list.which, list.error)
        }


    }

    suspend fun getOperators(
        typeOfPlan: String,
        category: String, state: String, city: String, context: Context?
    ): NetworkStatus<List<Operator>> {
        val info = OMSessionInfo.getInstance()
        // Cached operators are only served while the local list version is the latest one
        if (!info.localOperatorListVersion.equals(info.latestOperatorVersion)) {
            // On a version mismatch the whole operator table is cleared, so rows saved under an
            // older version are never served.
            info.databaseInstance.operatorDao.clearOperatorList()
        } else {
            // The cache lookup is keyed by typeOfPlan, state and city only. An empty result falls
            // through to the network.
            val cached = info.databaseInstance.operatorDao.getOperatorWithInputFields(typeOfPlan, state, city)
            if (cached.isNotEmpty()) {
                // Cache hits report the fixed which value 222 instead of a value from a server
                // response.
                return NetworkStatus.Success(222, cached.map { it.convertToResponse() })
            }
        }
        val list = mNetworkClient.getOperators(typeOfPlan, category, state, city)
        when (list) {
            is NetworkStatus.Success -> {
                (list.body as OperatorListResponse?)?.operatorImagesWithCoverage?.run {
                    // Only the first coverage entry is read. An empty list logs and returns an
                    // Error, while a null body or null coverage list skips the log and goes
                    // straight to the Error.
                    if (size > 0) {
                        val finalList =
                            this[0].operatorsWithImage?.mapNotNull {
                                // Operators whose conversion returns null are dropped, and each
                                // kept entity is tagged with the requested state and city so the
                                // later cache lookup matches it.
                                it.convertToEntity(state, city)
                            }
                        // withContext does not return until the launched child finishes, so the
                        // database insert completes before the version is saved.
                        withContext(Dispatchers.IO) {
                            launch {
                                finalList?.apply {
                                    info.databaseInstance.operatorDao.addOperatorWithInputFields(this)
                                }
                            }
                        }
                        // The version is saved even when finalList is null. A later call with
                        // matching versions then finds no rows and fetches again.
                        info.saveLocalListVersion()
                        // The caller receives the operators from the response, not the converted
                        // entities, so rows dropped during conversion still appear here.
                        return NetworkStatus.Success(
                            list.which,
                            this[0].operatorsWithImage
                        )
                    }
                    OlaLog.e(TAG, "operator response was not appropriate!")
                }
                return NetworkStatus.Error(
                    list.which, ErrorResponse(
                        "Something went wrong"
                    )
                )
            }
            else -> {
                // The failure is tagged with a URL built by appending a fixed path to
                // Endpoint.BASE_URL, along with the error message if one exists.
                EventTagger.tagApiFailiure(
                    "api_failed", Endpoint.BASE_URL
                            + "servicepayments/v5/servicePayments/operatorConfig/operators",
                    list.error?.message, context, OlaMoneyActivity.TAG
                )
                return NetworkStatus.Error(list.which, list.error)
            }
        }
    }

    suspend fun getUtilityBillDetail(fetchBillRequest: FetchBillRequest?): NetworkStatus<UtilityBillDetailResponse?> {
        return if (fetchBillRequest != null) {
            // A null request returns an Error locally without a network call.
            mNetworkClient.getUtilityBillDetail(fetchBillRequest)
        } else {
            NetworkStatus.Error(222, ErrorResponse("Error in FetchBillRequest Body"))
        }
    }

    suspend fun getBillCharges(
        uniqueBillId: String?, amount: Double,
        couponCode: String?, authenticators: String?, isBBPS: Boolean
    ): NetworkStatus<BillChargeResponse?> {
        // The payment-related methods below are pass-throughs, so status codes and errors come
        // directly from NetworkClient.
        return mNetworkClient.getBillCharges(
                uniqueBillId, amount,couponCode, authenticators, isBBPS
        )
    }

    suspend fun requestUtilityBillPayment(
        uniqueBillId: String, amount: Double,couponCode: String?,
        authenticators: String?, isBBPS: Boolean
    ): NetworkStatus<UtilityBillPaymentResponse?> {
        return mNetworkClient.requestUtilityBillPayment(
                uniqueBillId, amount,couponCode, authenticators, isBBPS
        )
    }

    suspend fun requestNonBBPSPayment(
        mobileRechargeRequestBody: MobileRechargeRequestBody
    ): NetworkStatus<MobileRechargeResponse?> {
        return mNetworkClient.requestNonBBPSPayment(
                mobileRechargeRequestBody
        )
    }

    suspend fun requestRechargeStatus(transctionId: String): NetworkStatus<RechargeStatusResponse?> {
        return mNetworkClient.requestRechargeStatus(
                transctionId
        )
    }

    suspend fun getBillReceipt(uniqueBillId: String): NetworkStatus<BillReceiptResponse?> {
        return mNetworkClient.getBillReceipt(uniqueBillId)
    }

    suspend fun downloadReceipt(
        context: Context, transactionId: String,
        launcher: ActivityResultLauncher<String>,
        taskId: Int, fileName: String
    ) {
        // The download runs with the caller's launcher, task id and file name, and nothing is
        // returned to the caller.
        mNetworkClient.downloadReceipt(context, transactionId, launcher, taskId, fileName)
    }

    suspend fun getRecentComplaint(): NetworkStatus<RecentComplaintResponse> {
        return mNetworkClient.getRecentComplaint()
    }

    suspend fun getComplaintStatus(complaintId: String?, complaintType: String, uniqueBillId: String): NetworkStatus<ComplaintStatusResponse> {
        return mNetworkClient.getComplaintStatus(complaintId, complaintType, uniqueBillId)
    }

    suspend fun getComplaintConfig(application: Application): NetworkStatus<ComplaintConfig> {
        val mDownloadedConfigVersion = BBPSSupportConfigCache.getVersion(application)
        val mLocalVersion = OMSessionInfo.getInstance().bbpsComplaintListVersion
        // Equal versions serve the cached config with the fixed which value 766. Otherwise the
        // config is fetched, and this method does not write the fetched result back to the cache.
        return if (mDownloadedConfigVersion == mLocalVersion) {
            // The cast to NetworkStatus<ComplaintConfig> is unchecked, so a null from the cache
            // would pass through as the body.
            NetworkStatus.Success(766, BBPSSupportConfigCache.getComplaintConfig(application)) as NetworkStatus<ComplaintConfig>
        } else mNetworkClient.getComplaintConfig()
    }

    suspend fun postComplaint(complaintRequest: ComplaintRequest): NetworkStatus<ComplaintResponse> {
        return mNetworkClient.postComplaint(complaintRequest)
    }

    /**
     * The number is forwarded unchanged, and any validation happens in NetworkClient.
     */
    suspend fun generateOTP(number: String): NetworkStatus<BareBoneResponse> {
        return mNetworkClient.generateOTP(number)
    }

}
