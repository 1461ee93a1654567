/*
 * NetworkClient gives the app one shared object for its network calls and hands each call to one
 * of several endpoint objects. The single instance is created on demand by getInstance using
 * double-checked locking. Each endpoint is built lazily on the first call routed to it. Apart from
 * downloadReceipt, every method passes its arguments straight to one endpoint method and returns
 * that endpoint's NetworkStatus result unchanged, so errors and response shapes are decided by the
 * endpoints, not here.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.content.Context

import androidx.activity.result.ActivityResultLauncher

import com.google.gson.Gson
import com.lorvinor.olamoneyrest.models.Beneficiary
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.request.CompleteSignUpRequest
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.AboutOlaMoneyResponse
import com.lorvinor.olamoneyrest.models.responses.AccountSummary
import com.lorvinor.olamoneyrest.models.responses.BalanceSplit
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.BeneficiaryListResponse
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.CancelTransactionResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintStatusResponse
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.models.responses.IFSCSearchResponse
import com.lorvinor.olamoneyrest.models.responses.IFSCValidateResponse
import com.lorvinor.olamoneyrest.models.responses.InitLoginSignupResponse
import com.lorvinor.olamoneyrest.models.responses.IvrStatusResponse
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.OkycAaadhaarResponse
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.OperatorListResponse
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.models.responses.RecentComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.RefreshResponse
import com.lorvinor.olamoneyrest.models.responses.RemitBreakupResponse
import com.lorvinor.olamoneyrest.models.responses.RemitCaptureResponse
import com.lorvinor.olamoneyrest.models.responses.RemitInitResponse
import com.lorvinor.olamoneyrest.models.responses.RemitQueryStatusResponse
import com.lorvinor.olamoneyrest.models.responses.ResendResponse
import com.lorvinor.olamoneyrest.models.responses.SmsConsentResponse
import com.lorvinor.olamoneyrest.models.responses.TwoFAOTPResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateAndDebitResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp
import com.lorvinor.olamoneyrest.models.responses.ValidateOTPResponseNew
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaMoneyDownloadService

import java.util.HashMap

import okhttp3.ResponseBody

/**
 * The private constructor leaves getInstance as the only way to get a NetworkClient, so every
 * caller shares the same lazily built helpers and endpoints declared below.
 */
class NetworkClient private constructor() {

    /**
     * Kotlin's default lazy mode is synchronized, so even if several threads read this field at
     * once, only one HeaderHelper is created and all of them get it. The same holds for every lazy
     * field in this class.
     */
    val mHeaderHelper: HeaderHelper by lazy {
        HeaderHelper()
    }

    /**
     * RetrofitEndpoint.create() runs only on the first read of this public field; later reads
     * return the same object.
     */
    val mRetrofitEndpoint: RetrofitEndpoint by lazy {
        RetrofitEndpoint.create()
    }

    /**
     * A single Gson instance, built on first access and shared by whoever reads this public field.
     */
    val mGson: Gson by lazy {
        Gson()
    }

    /**
     * Every call in the login, signup, OTP-resend, IVR, SIM-binding, logout and token-refresh
     * group goes to this object. Like the other endpoints, it is not constructed until one of
     * those methods is first called.
     */
    private val mAuthEndpoint: AuthEndpointKt by lazy {
        AuthEndpointKt()
    }

    /**
     * Every bill, recharge, complaint, receipt and invoice call goes here, as does the String
     * overload of generateOTP.
     */
    private val mBBPSEndpointK: BBPSEndpointK by lazy {
        BBPSEndpointK()
    }

    private val mBeneficiaryEndpoint: BeneficiaryEndpoint by lazy {
        BeneficiaryEndpoint()
    }

    private val mRemitEndpoint: RemitEndpoint by lazy {
        RemitEndpoint()
    }

    private val mBalanceEndpoint: BalanceEndpoint by lazy {
        BalanceEndpoint()
    }

    /**
     * This object serves the request-object OTP calls: generateOTP(GenerateOTPRequest),
     * validateOTP, resendOtp, cancel2FATransaction and validateAndDebit.
     */
    private val mTwoFAOTPEndpoint: TwoFAEndpoint by lazy {
        TwoFAEndpoint()
    }

    private val mCreditConsent: CreditConsentEndpoint by lazy {
        CreditConsentEndpoint()
    }

    private val mCreditProtectPaymentEndpoint: CreditPaymentEndpoint by lazy {
        CreditPaymentEndpoint()
    }

    /**
     * This object serves the Aadhaar zip upload, journey id, device sync info, pitch page and SMS
     * consent calls, even though some of them sit under the balance heading below.
     */
    private val mPLEndpoint: PLEndpoint by lazy {
        PLEndpoint()
    }

    private val mAboutOlaMoneyEndpoint: AboutOlaMoneyEndpoint by lazy {
        AboutOlaMoneyEndpoint()
    }

    /**
     * refreshToken is the only method here that is not suspend, so code outside a coroutine can
     * call it. Any threading it needs is left to AuthEndpointKt.refresh.
     */
    fun refreshToken(): NetworkStatus<RefreshResponse> = mAuthEndpoint.refresh()

    suspend fun initLoginSignup(flowId : String , mobile : String) : NetworkStatus<InitLoginSignupResponse> = mAuthEndpoint.initLoginSignup(flowId, mobile)

    /**
     * The OTP is sent along with the mobile number and requestId, and autoRead is passed through
     * unchanged as a flag.
     */
    suspend fun validateLoginSignupOtp(mobile : String , otp : String , autoRead : Boolean ,
                                       requestId : String) : NetworkStatus<ValidateOTPResponseNew> = mAuthEndpoint.validateLoginSignupOtp(mobile, otp, autoRead, requestId)

    /**
     * Its result type is the same InitLoginSignupResponse that initLoginSignup returns. Do not
     * confuse it with resendOtp further down, whose name differs only in case and which goes to
     * the two-factor endpoint.
     */
    suspend fun resendOTP(mobile : String , requestId : String) : NetworkStatus<InitLoginSignupResponse> = mAuthEndpoint.resendOTP(mobile, requestId)

    /**
     * Every argument except inputs is nullable and is forwarded as given, so any null checks
     * happen in AuthEndpointKt.completeSignup.
     */
    suspend fun completeSignup(inputs: List<CompleteSignUpRequest.InputBody>,
                               flow: String?, requestId: String?, mobile: String?) : NetworkStatus<ValidateOTPResponseNew> = mAuthEndpoint.completeSignup(inputs, flow, requestId, mobile)

    suspend fun getIvrStatus(mobile: String, requestId: String) : NetworkStatus<IvrStatusResponse> = mAuthEndpoint.getIvrStatus(mobile, requestId)

    // Bbps Endpoints
    suspend fun getRecentTransactions(typeOfPlan: String, maxListSize: Int) : NetworkStatus<List<Operator>> = mBBPSEndpointK.getRecentTransactions(typeOfPlan, maxListSize)

    /**
     * All four filters are non-null Strings and are passed in the same order to the BBPS endpoint.
     */
    suspend fun getOperators(typeOfPlan: String,category: String,state: String,city: String) : NetworkStatus<OperatorListResponse> = mBBPSEndpointK.getOperators(typeOfPlan, category, state, city)

    /**
     * The whole FetchBillRequest is handed over as one object; this class builds nothing itself.
     */
    suspend fun getUtilityBillDetail(fetchBillRequest: FetchBillRequest) : NetworkStatus<UtilityBillDetailResponse> = mBBPSEndpointK.getUtilityBillDetail(fetchBillRequest)

    /**
     * uniqueBillId is nullable here but required in requestUtilityBillPayment. In both methods the
     * isBBPS flag, coupon code and authenticators pass through untouched.
     */
    suspend fun getBillCharges(uniqueBillId: String?,
                               amount: Double,
                               couponCode: String?,
                               authenticators: String?,
                               isBBPS: Boolean) : NetworkStatus<BillChargeResponse> = mBBPSEndpointK.getBillCharges(uniqueBillId, amount, couponCode, authenticators, isBBPS)

    suspend fun requestUtilityBillPayment(uniqueBillId: String,
                                          amount: Double,
                                          couponCode: String?,
                                          authenticators: String?,
                                          isBBPS: Boolean) : NetworkStatus<UtilityBillPaymentResponse> = mBBPSEndpointK.requestUtilityBillPayment(uniqueBillId, amount, couponCode, authenticators, isBBPS)

    /**
     * Non-BBPS payments send a MobileRechargeRequestBody instead of the bill id, amount and coupon
     * arguments that requestUtilityBillPayment takes.
     */
    suspend fun requestNonBBPSPayment(mobileRechargeRequestBody: MobileRechargeRequestBody) : NetworkStatus<MobileRechargeResponse> = mBBPSEndpointK.requestNonBBPSPayment(mobileRechargeRequestBody)

    suspend fun requestRechargeStatus(transctionId: String) : NetworkStatus<RechargeStatusResponse> = mBBPSEndpointK.requestRechargeStatus(transctionId)

    suspend fun getBillReceipt(uniqueBillId: String) : NetworkStatus<BillReceiptResponse> = mBBPSEndpointK.getBillReceipt(uniqueBillId)

    /**
     * No request is made here. The service receives a lambda that calls
     * getInvoiceData(transctionId) and decides when to run it, then uses the launcher, taskId and
     * fileName. This method returns nothing, so its outcome comes only through
     * OlaMoneyDownloadService.
     */
    suspend fun downloadReceipt(context: Context, transctionId: String,launcher: ActivityResultLauncher<String> ,taskId : Int, fileName: String) {
        OlaMoneyDownloadService.startDownload(context, launcher,taskId, fileName) { getInvoiceData(transctionId) }
    }

    suspend fun getRecentComplaint() : NetworkStatus<RecentComplaintResponse> = mBBPSEndpointK.getRecentComplaint()

    /**
     * Only complaintId may be null; complaintType and uniqueBillId must be given.
     */
    suspend fun getComplaintStatus(complaintId: String?,
                                   complaintType: String,
                                   uniqueBillId: String,) : NetworkStatus<ComplaintStatusResponse>
            = mBBPSEndpointK.getComplaintStatus(complaintId, complaintType, uniqueBillId)

    suspend fun getComplaintConfig() : NetworkStatus<ComplaintConfig> = mBBPSEndpointK.getComplaintConfig()

    suspend fun postComplaint(complaintRequest: ComplaintRequest) : NetworkStatus<ComplaintResponse> = mBBPSEndpointK.postComplaint(complaintRequest)

    /**
     * This overload takes a plain String and goes to the BBPS endpoint, returning a
     * BareBoneResponse. The overload below takes a GenerateOTPRequest and goes to the two-factor
     * endpoint. Kotlin picks between them by argument type, so a String argument always lands
     * here.
     */
    suspend fun generateOTP(number : String) : NetworkStatus<BareBoneResponse> = mBBPSEndpointK.generateOTP(number)

    /**
     * The invoice arrives as raw bytes inside NetworkStatus. downloadReceipt feeds this call to
     * the download service.
     */
    suspend fun getInvoiceData(transactionId: String) : NetworkStatus<ByteArray> = mBBPSEndpointK.getInvoiceData(transactionId)

    // Beneficiary endpoints
    suspend fun getBeneficiariesList(beneficiaryType: String?) : NetworkStatus<BeneficiaryListResponse> = mBeneficiaryEndpoint.getBeneficiariesList(beneficiaryType)

    /**
     * is_from_withdrawal_or_transfer is a plain Boolean passed straight through. The result type
     * is ValidateBeneficiaryOtp, the same type updateBeneficiary returns.
     */
    suspend fun addBeneficiary(
        accountNumber: String,
        accountName: String,
        ifscCode: String?,
        bankName: String?,
        type: String,
        is_from_withdrawal_or_transfer: Boolean,
    ): NetworkStatus<ValidateBeneficiaryOtp> = mBeneficiaryEndpoint.addBeneficiary(accountNumber, accountName, ifscCode, bankName, type, is_from_withdrawal_or_transfer)

    /**
     * A beneficiary is identified by a Long id here and in the resend, delete and update calls
     * below.
     */
    suspend fun validateBeneficiaryOtp(otp: String, beneficiaryId: Long): NetworkStatus<Beneficiary> = mBeneficiaryEndpoint.validateBeneficiaryOtp(otp, beneficiaryId)

    suspend fun resendBeneficiaryOtp(beneficiaryId: Long): NetworkStatus<BareBoneResponse> = mBeneficiaryEndpoint.resendBeneficiaryOtp(beneficiaryId)

    suspend fun deleteBeneficiary(beneficiaryId: Long): NetworkStatus<Beneficiary> = mBeneficiaryEndpoint.deleteBeneficiary(beneficiaryId)

    /**
     * limit is a Long and count an Int, and both are passed as given.
     */
    suspend fun updateBeneficiary(beneficiaryId: Long, limit: Long, count: Int): NetworkStatus<ValidateBeneficiaryOtp> = mBeneficiaryEndpoint.updateBeneficiary(beneficiaryId, limit, count)

    // Remit Endpoints
    suspend fun initiateRemit(
        beneficiaryId: Long?,
        amount: Int,
        name: String,
        accountNumber: String,
        ifscCode: String,
        remarks: String?,
        refNumber: String
    ): NetworkStatus<RemitInitResponse> = mRemitEndpoint.initiateRemit(beneficiaryId, amount, name, accountNumber, ifscCode, remarks, refNumber)

    /**
     * Along with the transfer details, captureRemit takes uniqueId and otp. amount is an Int here,
     * as in initiateRemit and getRemitBreakup.
     */
    suspend fun captureRemit(
        amount: Int,
        accountName: String,
        accountNumber: String,
        ifscCode: String,
        uniqueId: String,
        otp: String,
        remarks: String?,
        refNumber: String
    ): NetworkStatus<RemitCaptureResponse> = mRemitEndpoint.captureRemit(amount, accountName, accountNumber, ifscCode, uniqueId, otp, remarks, refNumber)

    /**
     * Resend and status queries take only the uniqueBillId string.
     */
    suspend fun resendRemitOtp(uniqueBillId: String): NetworkStatus<BareBoneResponse> = mRemitEndpoint.resendRemitOtp(uniqueBillId)

    suspend fun queryRemitStatus(uniqueBillId: String): NetworkStatus<RemitQueryStatusResponse> = mRemitEndpoint.queryRemitStatus(uniqueBillId)

    suspend fun getRemitBreakup(amount: Int): NetworkStatus<RemitBreakupResponse> = mRemitEndpoint.getRemitBreakup(amount)

    suspend fun validateIFSC(ifscCode: String): NetworkStatus<IFSCValidateResponse> = mRemitEndpoint.validateIFSC(ifscCode)

    /**
     * Every search filter is nullable, so callers can leave any of them unset.
     */
    suspend fun searchIFSC(bank: String?, state: String?, city: String?, branch: String?): NetworkStatus<IFSCSearchResponse> = mRemitEndpoint.searchIFSC(bank, state, city, branch)

    // Balance Endpoints
    suspend fun getBalance(sessionInfo: OMSessionInfo): NetworkStatus<AccountSummary> = mBalanceEndpoint.getBalance(sessionInfo)

    /**
     * Although it sits under the balance heading, this call goes to mPLEndpoint.postAadhaarZip
     * with the upload URL and a java.util.HashMap of parameters.
     */
    suspend fun requestAadhaarZip(aadhaarZipRequest: String,
                                  adhaarUploadUrl: String,
                                  mHttpParams: HashMap<String, String>) : NetworkStatus<OkycAaadhaarResponse> = mPLEndpoint.postAadhaarZip(aadhaarZipRequest, adhaarUploadUrl, mHttpParams)

    suspend fun getBalanceSplit() : NetworkStatus<BalanceSplit> = mBalanceEndpoint.getBalanceSplit()

    /**
     * The journey id result comes back as a HashMap of strings, not as a typed response.
     */
    suspend fun getUserJourneyID(sendBody: Boolean, source: String, whatsappConcent: Boolean) : NetworkStatus<HashMap<String, String>> = mPLEndpoint.getJourneyID(sendBody, source, whatsappConcent)

    /**
     * The journey_ID argument is forwarded as the only input to mPLEndpoint.getSyncInfo.
     */
    suspend fun syncInfo(journey_ID: String) : NetworkStatus<DeviceSyncInfoResponse> = mPLEndpoint.getSyncInfo(journey_ID)

    suspend fun getPitchPage() : NetworkStatus<PitchPageResponse> = mPLEndpoint.getPitchPage()

    suspend fun getSmsConsent() : NetworkStatus<SmsConsentResponse> = mPLEndpoint.getSmsConsent()

    /**
     * productCode is the only input to the credit-protect payment lookup.
     */
    suspend fun getCreditPaymentData(productCode: String): NetworkStatus<CreditProtectPayment> = mCreditProtectPaymentEndpoint.getCreditPayment(productCode)

    suspend fun generateOTP(generateOTPRequest: GenerateOTPRequest): NetworkStatus<TwoFAOTPResponse> = mTwoFAOTPEndpoint.generateOTP(generateOTPRequest)

    suspend fun validateOTP(validateOTPRequest: TwoFAValidateOTPRequest): NetworkStatus<TwoFAOTPResponse> = mTwoFAOTPEndpoint.validateOTP(validateOTPRequest)

    suspend fun fetchAbout(): NetworkStatus<AboutOlaMoneyResponse> = mAboutOlaMoneyEndpoint.fetchAbout()

    /**
     * Goes to the two-factor endpoint. It is not the login resendOTP above, whose name differs
     * only in case.
     */
    suspend fun resendOtp(resendTwoFactorOtpRequest: ResendTwoFactorOtpRequest): NetworkStatus<ResendResponse> {
        return mTwoFAOTPEndpoint.resendOTP(resendTwoFactorOtpRequest)
    }

    /**
     * The method name and the endpoint's cancelTransactionOtp differ, but the request object is
     * passed through unchanged.
     */
    suspend fun cancel2FATransaction(cancelTransactionRequest: CancelTransactionRequest): NetworkStatus<CancelTransactionResponse> {
        return mTwoFAOTPEndpoint.cancelTransactionOtp(cancelTransactionRequest)
    }

    suspend fun validateAndDebit(validateAndRequest: ValidateAndDebitRequest): NetworkStatus<ValidateAndDebitResponse> {
        return mTwoFAOTPEndpoint.validateAndDebit(validateAndRequest)
    }

    /**
     * requestid may be null, and the raw okhttp ResponseBody is returned, not a parsed model.
     */
    suspend fun cancelSimBinding(requestid: String?): NetworkStatus<ResponseBody> {
        return mAuthEndpoint.cancelSimBinding(requestid)
    }

    /**
     * The access token is passed in by the caller, not taken from the header helper, and the body
     * comes back as a raw ResponseBody.
     */
    suspend fun logout(accessToken: String): NetworkStatus<ResponseBody> = mAuthEndpoint.logout(accessToken)
    companion object {
        // @Volatile makes the write at the assignment inside the lock visible to threads reading
        // the field outside it. Without it, a thread could see a stale null and go on to the lock,
        // or read the field in an unsafe order.
        @Volatile
        private var mNetworkClient: NetworkClient? = null

        fun getInstance(): NetworkClient {
            // Once the field is set, this check skips the lock entirely, so only calls made before
            // the first instance exists pay for synchronization.
            if (mNetworkClient == null) {
                synchronized(
                    NetworkClient::class.java
                ) {
                    // The second check stops a thread that was waiting on the lock from building
                    // another instance after the first thread has already set the field.
                    if (mNetworkClient == null) {
                        mNetworkClient = NetworkClient()
                    }
                }
            }
            // This private field is assigned only inside the lock just above and is never reset to
            // null, so by this point it has been set and the !! cannot throw.
            return mNetworkClient!!
        }
    }
}
