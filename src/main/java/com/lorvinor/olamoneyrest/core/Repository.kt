/*
 * Wraps a NetworkClient so that callers get its NetworkStatus results back, sometimes after the
 * result has updated local state first. Most methods only forward their arguments to the client
 * and return what it gives. The login, signup and IVR methods write tokens and session data into
 * the shared OMSessionInfo singleton. The balance and credit methods also store what they fetch
 * there. The beneficiary methods keep a local list in step through BeneficiaryUtils, and several
 * methods report Error results to EventTagger. One Repository is shared through the companion's
 * lazily built instance, which the private constructor enforces.
 */
package com.lorvinor.olamoneyrest.core

import android.app.Application
import android.content.Context
import android.util.Log

import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.endpoints.NetworkClient
import com.lorvinor.olamoneyrest.models.Beneficiary
import com.lorvinor.olamoneyrest.models.OlaSession
import com.lorvinor.olamoneyrest.models.SiStatusEnum
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.CompleteSignUpRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.AboutOlaMoneyResponse
import com.lorvinor.olamoneyrest.models.responses.AccountSummary
import com.lorvinor.olamoneyrest.models.responses.BalanceSplit
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.BeneficiaryListResponse
import com.lorvinor.olamoneyrest.models.responses.CancelTransactionResponse
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.IFSCSearchResponse
import com.lorvinor.olamoneyrest.models.responses.IFSCValidateResponse
import com.lorvinor.olamoneyrest.models.responses.InitLoginSignupResponse
import com.lorvinor.olamoneyrest.models.responses.IvrStatusResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.OkycAaadhaarResponse
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.models.responses.RemitBreakupResponse
import com.lorvinor.olamoneyrest.models.responses.RemitCaptureResponse
import com.lorvinor.olamoneyrest.models.responses.RemitInitResponse
import com.lorvinor.olamoneyrest.models.responses.RemitQueryStatusResponse
import com.lorvinor.olamoneyrest.models.responses.ResendResponse
import com.lorvinor.olamoneyrest.models.responses.SmsConsentResponse
import com.lorvinor.olamoneyrest.models.responses.TwoFAOTPResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateAndDebitResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp
import com.lorvinor.olamoneyrest.models.responses.ValidateOTPResponseNew
import com.lorvinor.olamoneyrest.utils.BeneficiaryUtils
import com.lorvinor.olamoneyrest.utils.Constants
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

import java.util.Calendar
import java.util.HashMap

import okhttp3.ResponseBody

/**
 * Wrapper class to transform network data into model data
 */
class Repository private constructor() {

    /**
     * Both collaborators are singletons taken once, when the single Repository is built, so every
     * method here reads and writes the same session object.
     */
    private var mNetworkClient: NetworkClient = NetworkClient.getInstance()
    private var mSessionInfo: OMSessionInfo = OMSessionInfo.getInstance()

    /**
     * Passes the flow id and mobile to the client and returns its status unchanged; context is not
     * used.
     */
    suspend fun initLoginSignup(flowId: String, mobile: String, context: Context):
            NetworkStatus<InitLoginSignupResponse> =
            mNetworkClient.initLoginSignup(flowId, mobile)


    /**
     * Stores credentials only when the status is Success, and Error results come back without
     * touching the session.
     */
    suspend fun validateLoginSignupOtp(mobile: String, otp: String, autoRead: Boolean, requestId: String)
            : NetworkStatus<ValidateOTPResponseNew> {

        val status = mNetworkClient.validateLoginSignupOtp(mobile, otp, autoRead, requestId)

        // This assumes a Success always carries a body, because a null body throws
        // NullPointerException at the !! below.
        if (status is NetworkStatus.Success) {
            // Both tokens first get the response's requestId. If a session is present,
            // updateSessionInfo then overwrites accessToken and refreshToken with the session's
            // own values, so requestId remains only when no session came back.
            mSessionInfo.refreshToken = status.body!!.requestId
            mSessionInfo.accessToken = status.body!!.requestId

            if (status.body!!.session != null) {
                val session = status.body!!.session
                session?.let { updateSessionInfo(it) }
            }
        }
        return status
    }

    suspend fun resendOTP(mobile: String, requestId: String): NetworkStatus<InitLoginSignupResponse> =
            mNetworkClient.resendOTP(mobile, requestId)

    /**
     * Differs from validateLoginSignupOtp in when tokens are written: a non-null requestId in the
     * body is stored whatever the status type, so an Error that carries a body can still replace
     * the tokens.
     */
    suspend fun completeSignup(inputs: List<CompleteSignUpRequest.InputBody>, flow: String,
                       requestId: String, mobile: String): NetworkStatus<ValidateOTPResponseNew> {
        val status = mNetworkClient.completeSignup(inputs, flow, requestId, mobile)
        if (status.body != null && status.body?.requestId != null) {
            mSessionInfo.refreshToken = status.body!!.requestId
            mSessionInfo.accessToken = status.body!!.requestId

        }
        // Full session data is applied only on Success with a body, after the requestId tokens, so
        // session tokens win when both are present.
        if (status.body != null && status is NetworkStatus.Success) {
            if (status.body!!.session != null) {
                val session = status.body!!.session
                session?.let { updateSessionInfo(it) }
            }
        }
        return status
    }

    /**
     * Same token handling as validateLoginSignupOtp: on Success both tokens take requestId, then
     * any session overwrites them; context is not used.
     */
    suspend fun getIvrStatus(mobile: String, requestId: String, context: Context) :
            NetworkStatus<IvrStatusResponse> {

        val status = mNetworkClient.getIvrStatus(mobile, requestId)

        if (status is NetworkStatus.Success) {
            mSessionInfo.refreshToken = status.body!!.requestId
            mSessionInfo.accessToken = status.body!!.requestId

            if (status.body!!.session != null) {
                val session = status.body!!.session
                session?.let { updateSessionInfo(it) }
            }
        }
        return status
    }

    /**
     * Copies a server session into OMSessionInfo, replacing access and refresh tokens together
     * with the user id.
     */
    private fun updateSessionInfo(session: OlaSession) {

        mSessionInfo.accessToken = session.accessToken
        // Stores the current wall-clock time in milliseconds, the moment the session was saved,
        // rather than an expiry instant; the relative and server expiry values are stored next to
        // it.
        mSessionInfo.accessTokenExpiryDate = Calendar.getInstance().timeInMillis
        mSessionInfo.accessTokenExpiryFromNow = session.expiryFromNow
        mSessionInfo.accessTokenExpiryFromServer = session.expiryTime
        mSessionInfo.refreshToken = session.refreshToken

        mSessionInfo.encryptedUserId = session.encryptedUserId
    }

    /**
     * gets all the beneficiaries
     *
     * @param beneficiaryType
     */
    suspend fun getBeneficiariesList(beneficiaryType: String?): NetworkStatus<BeneficiaryListResponse> {

        val status = mNetworkClient.getBeneficiariesList(beneficiaryType)

        if (status is NetworkStatus.Success) {
            // Only a Success with a non-null list replaces the stored list, and an empty list is
            // saved as well. Errors or a missing list leave the earlier saved list in place.
            if (status.body?.list != null) {
                BeneficiaryUtils.saveBeneficiaryList(status.body!!.list)
            }
        }
        return status
    }

    /**
     * add new bank beneficiary
     *
     * @param accountNumber acc_number
     * @param accountName   acc_name
     * @param ifscCode      bank_code
     * @param type          beneficiary type
     */
    suspend fun addBeneficiary(accountNumber: String, accountName: String, ifscCode: String?,
                        bankName: String?, type: String,
                        context: Context, is_from_withdrawal_or_transfer: Boolean) :
            NetworkStatus<ValidateBeneficiaryOtp> {

        // A var because a Success can be swapped for an Error below before it is returned.
        var status = mNetworkClient.addBeneficiary(accountNumber, accountName, ifscCode, bankName, type, is_from_withdrawal_or_transfer)

        if (status is NetworkStatus.Success) {
            // A Success whose beneficiaryRef is zero or negative counts as failure: for example,
            // ref 0 becomes Error(738) with a generic data-error message, so callers never get a
            // Success without a usable reference.
            if (status.body!!.beneficiaryRef <= 0) {
                status = NetworkStatus.Error(738, ErrorResponse("[Data Error] Something went wrong"))
            }
        }

        return status
    }

    /**
     *
     * @param application
     * @param otp           OTP
     * @param beneficiaryId beneficiary ID
     * @param operationType 1 add / 2 update
     *
     * This api is used for add/update
     */
    suspend fun validateBeneficiaryOtp(application: Application,
                               otp: String, beneficiaryId: Long, operationType: Int, context: Context):
            NetworkStatus<Beneficiary> {
        // Only the OTP and beneficiary id go to the server. operationType decides what is written
        // locally, and application and context are used only for storage and failure tagging.
        val status = mNetworkClient.validateBeneficiaryOtp(otp, beneficiaryId)
        if (status is NetworkStatus.Success) {
            val bank = status.body!!
            // 1 adds the returned beneficiary to the local list, and 2 updates only its limit and
            // count. Any other value leaves local data untouched but still returns the Success.
            when (operationType) {
                1 -> BeneficiaryUtils.addBeneficiaryInList(application.applicationContext, bank)
                2 -> {
                    //updating a particular field in the db
                    BeneficiaryUtils.updateBeneficiaryDetail(application.applicationContext, bank.beneficiaryId, bank.limit, bank.count)
                }
            }
        } else if (status is NetworkStatus.Error) {
            // this is the nullable error body, so the message tagged is null when the server gave
            // no error body.
            with(status.error) {
                EventTagger.tagApiFailiure("api_failed", "v1/users/ivrStatus", this?.message, context, OlaMoneyActivity.TAG)
            }
        }
        return status
    }


    /**
     * resend OTP for addition beneficiary
     *
     * @param beneficiaryId beneficiary ID
     */
    suspend fun resendBeneficiaryOtp(beneficiaryId: Long): NetworkStatus<BareBoneResponse> =
            mNetworkClient.resendBeneficiaryOtp(beneficiaryId)


    /**
     * delete a particular beneficiary
     *
     * @param application   application context
     * @param beneficiaryId beneficiary ID
     */
    suspend fun deleteBeneficiary(application: Application, beneficiaryId: Long): NetworkStatus<Beneficiary> {
        val status = mNetworkClient.deleteBeneficiary(beneficiaryId)
        if (status is NetworkStatus.Success) {
            // The local entry is removed by the beneficiaryId in the response body, not by the
            // argument; a Success with no body skips the local delete.
            status.body?.let { bank ->
                BeneficiaryUtils.deleteBeneficiaryDetail(application.applicationContext, bank.beneficiaryId)
            }
        }
        return status
    }

    /**
     * update beneficiary details
     *
     * @param beneficiaryId beneficiary ID
     * @param limit         transaction limit
     * @param count         transaction count
     */
    suspend fun updateBeneficiary(beneficiaryId: Long, limit: Long, count: Int, context: Context):
            NetworkStatus<ValidateBeneficiaryOtp> {

        val status = mNetworkClient.updateBeneficiary(beneficiaryId, limit, count)
        if (status is NetworkStatus.Success) {
            // Same zero-or-negative beneficiaryRef rule as addBeneficiary, returning a fresh
            // Error(738) at once; a bad Success is not tagged to EventTagger.
            if (status.body!!.beneficiaryRef <= 0) {
                return NetworkStatus.Error(738, ErrorResponse("[Data Error] Something went wrong"))
            }
        } else if (status is NetworkStatus.Error) {
            with(status.error) {
                EventTagger.tagApiFailiure("api_failed", "v1/beneficiary/update", this?.message, context, OlaMoneyActivity.TAG)
            }
        }

        return status
    }


    /**
     * initiates a remit transfer
     *
     * @param beneficiaryId beneficiary ID
     * @param amount        amount
     * @param name          account name
     * @param accountNumber acc number
     * @param ifscCode      ifsc code
     * @param remarks       remarks
     * @param refNumber     reference number
     */
    suspend fun initiateRemit(beneficiaryId: Long? = null, amount: Int, name: String,
                      accountNumber: String, ifscCode: String, remarks: String? = null,
                      refNumber: String
    ): NetworkStatus<RemitInitResponse> = mNetworkClient.initiateRemit(beneficiaryId, amount, name,
            accountNumber, ifscCode, remarks, refNumber)


    /**
     * finalise remit transaction
     *
     * @param amount        amount
     * @param accountName   account name
     * @param accountNumber acc number
     * @param ifscCode      ifsc code
     * @param uniqueId      unique ID
     * @param otp           OTP
     * @param remarks       remarks
     * @param refNumber     reference number
     */
    suspend fun captureRemit(amount: Int, accountName: String,
                      accountNumber: String, ifscCode: String, uniqueId: String,
                      otp: String, remarks: String?, refNumber: String
    ): NetworkStatus<RemitCaptureResponse> = mNetworkClient.captureRemit(amount, accountName,
            accountNumber, ifscCode, uniqueId, otp, remarks, refNumber)

    /**
     * resend OTP for remit
     *
     * @param uniqueBillId unique ID
     */
    suspend fun resendRemitOtp(uniqueBillId: String): NetworkStatus<BareBoneResponse> =
            mNetworkClient.resendRemitOtp(uniqueBillId)

    /**
     * query remit status
     *
     * @param uniqueBillId unique ID
     */
    suspend fun queryRemitStatus(uniqueBillId: String): NetworkStatus<RemitQueryStatusResponse> =
            mNetworkClient.queryRemitStatus(uniqueBillId)

    /**
     * get remit breakup of transfer
     *
     * @param amount amount
     */
    suspend fun getRemitBreakup(amount: Int): NetworkStatus<RemitBreakupResponse> =
            mNetworkClient.getRemitBreakup(amount)

    /**
     * validate ifsc code
     *
     * @param ifscCode ifsc code
     */
    suspend fun validateIFSC(ifscCode: String): NetworkStatus<IFSCValidateResponse> =
            mNetworkClient.validateIFSC(ifscCode)

    /**
     * search ifsc code
     *
     * @param bank   bank name
     * @param state  state code
     * @param city   city name
     * @param branch branch name
     */
    suspend fun searchIFSC(bank: String? = null, state: String? = null, city: String? = null, branch: String? = null):
            NetworkStatus<IFSCSearchResponse> = mNetworkClient.searchIFSC(bank, state, city, branch)


    /**
     * get account summary and derive the usable balance
     */
    suspend fun getBalance(context: Context): NetworkStatus<AccountSummary> {
        // The session object is handed to the client, which gets whatever it needs from it for the
        // call.
        val status = mNetworkClient.getBalance(mSessionInfo)
        if (status is NetworkStatus.Success) {
            val accountSummary = status.body!!
            // The summary and wallet preference are stored before the balance walk, so they update
            // even when no balances are listed.
            mSessionInfo.setAccountSummary(accountSummary)
            mSessionInfo.setWalletPreference(accountSummary.sptBalancePreference)
            // With a null or empty balances list, serviceUsableBalance and siStatus keep their
            // earlier values.
            if (accountSummary.balances != null && accountSummary.balances.isNotEmpty()) {
                var serviceUsableBalance = 0.0

                for (eachBalances in accountSummary.balances) {
                    Log.e("accounts_Res", "cash")
                    // Entries with a null object or null name are skipped.
                    if (eachBalances?.name == null) {
                        continue
                    }
                    // Each cash entry sets the wallet balance and adds to the usable total. With
                    // several cash entries the wallet balance ends as the last one, while the
                    // total sums them all.
                    if (eachBalances.name == Constants.BalanceTypes.cash.name) {
                        Log.e("accounts_Res", "cash")
                        mSessionInfo.setOlaWalletBalance(eachBalances.amount)
                        serviceUsableBalance += eachBalances.amount
                    } else if (accountSummary.isPPplusUser ||
                            accountSummary.userAttributes?.credit.equals("accepted", ignoreCase = true)) {
                        /** postpaid users add their unused credit limit */
                        if (eachBalances.name == Constants.BalanceTypes.outstanding.name) {
                            // Credit counts only for a PP plus user or one whose credit attribute
                            // equals accepted in any letter case, only on the outstanding entry,
                            // and only when creditLimit is positive.
                            if (accountSummary.userAttributes != null &&
                                    accountSummary.userAttributes.creditLimit > 0) {
                                // creditLimit is divided by 100 but the outstanding amount is used
                                // as is. For example, cash 150.0, creditLimit 50000 and
                                // outstanding 120.0 give 150 + 500 - 120 = 530.0 usable.
                                serviceUsableBalance += accountSummary.userAttributes.creditLimit / 100.0 - eachBalances.amount
                            }
                        }
                    }
                }
                mSessionInfo.serviceUsableBalance = serviceUsableBalance
                // Users without SI attributes get SiStatusEnum.none instead of null.
                mSessionInfo.siStatus = if (accountSummary.siuserAttributes == null) SiStatusEnum.none else accountSummary.siuserAttributes.omSiStatus
            }
        } else if (status is NetworkStatus.Error) {
            with(status.error) {
                EventTagger.tagApiFailiure("api_failed", "v1/account/summary", this?.message, context, OlaMoneyActivity.TAG)
            }
        }
        return status
    }


    /**
     * get balance split between the vouchers and cash
     */
    suspend fun getBalanceSplit(context: Context): NetworkStatus<BalanceSplit> {
        val status = mNetworkClient.getBalanceSplit()

        if (status is NetworkStatus.Success) {
            val balanceSplit = status.body!!
            // Amounts arrive in hundredths and are stored as floats, e.g. cashBalance 12345
            // becomes 123.45f. The display texts are stored unchanged.
            mSessionInfo.cashBalance = balanceSplit.cashBalance / 100f
            mSessionInfo.cashBalanceText = balanceSplit.cashBalanceText
            mSessionInfo.voucherBalance = balanceSplit.voucherBalance / 100f
            mSessionInfo.voucherBalanceText = balanceSplit.voucherBalanceText
        } else if (status is NetworkStatus.Error) {
            with(status.error) {
                EventTagger.tagApiFailiure("api_failed", "v1/account/getVoucherCashBalanceSplitF", this?.message, context, OlaMoneyActivity.TAG)
            }
        }
        return status
    }

    /**
     * everything realted to Event_ID
     */
    suspend fun getUserJourneyID(sendBody: Boolean, source: String, whatsappConcent: Boolean):
            NetworkStatus<HashMap<String, String>> =
            mNetworkClient.getUserJourneyID(sendBody, source, whatsappConcent)


    /**
     * Only the journey id reaches the client; context is not used.
     */
    suspend fun getSyncInfo(context: Context, journey_ID: String): NetworkStatus<DeviceSyncInfoResponse> =
            mNetworkClient.syncInfo(journey_ID)


    /**
     * Plain forward, returning the client's status unchanged.
     */
    suspend fun getPitchPage(): NetworkStatus<PitchPageResponse> = mNetworkClient.getPitchPage()


    /**
     * On Success the body is stored as it is, including null if the server sent none; errors leave
     * the stored detail unchanged.
     */
    suspend fun getCreditPayment(productCode: String): NetworkStatus<CreditProtectPayment> {
        val status = mNetworkClient.getCreditPaymentData(productCode)
        if (status is NetworkStatus.Success) {
            val creditProtectPayment = status.body
            mSessionInfo.setCreditpaymentDetail(creditProtectPayment)
        }
        return status
    }

    /**
     * Plain forward with no session side effects.
     */
    suspend fun getSmsConsent(): NetworkStatus<SmsConsentResponse> = mNetworkClient.getSmsConsent()


    /**
     * Passes the Aadhaar zip payload, upload URL and extra HTTP params through to the client
     * unchanged.
     */
    suspend fun postAadhaarZip(aadhaarZipRequest: String, adhaarUploadUrl: String, mHttpParams: HashMap<String, String>):
            NetworkStatus<OkycAaadhaarResponse> =
            mNetworkClient.requestAadhaarZip(aadhaarZipRequest, adhaarUploadUrl, mHttpParams)


    /**
     * The two-factor OTP calls forward the request object to the client's generateOTP and
     * validateOTP and store nothing locally.
     */
    suspend fun generateTwoFAOTP(generateOTPRequest: GenerateOTPRequest):
            NetworkStatus<TwoFAOTPResponse> = mNetworkClient.generateOTP(generateOTPRequest)

    suspend fun validateTwoFAOTP(validateOTPRequest: TwoFAValidateOTPRequest):
            NetworkStatus<TwoFAOTPResponse> = mNetworkClient.validateOTP(validateOTPRequest)

    /**
     * Plain forward of the about-screen fetch.
     */
    suspend fun fetchAbout(): NetworkStatus<AboutOlaMoneyResponse> =
            mNetworkClient.fetchAbout()


    /**
     * Forwards the request to the client's validateAndDebit and returns its status unchanged.
     */
    suspend fun validatAandDebit(validateAndDebitRequest: ValidateAndDebitRequest):
            NetworkStatus<ValidateAndDebitResponse> = mNetworkClient.validateAndDebit(validateAndDebitRequest)


    /**
     * Maps to the client's cancel2FATransaction, so it cancels a two-factor transaction and stores
     * nothing.
     */
    suspend fun cancelTransaction(cancelTransactionRequest: CancelTransactionRequest):
            NetworkStatus<CancelTransactionResponse> = mNetworkClient.cancel2FATransaction(cancelTransactionRequest)


    /**
     * A separate method from resendOTP: this one takes a two-factor request object, while
     * resendOTP takes mobile and requestId for login.
     */
    suspend fun resendOtp(resendTwoFactorOtpRequest: ResendTwoFactorOtpRequest):
            NetworkStatus<ResendResponse> = mNetworkClient.resendOtp(resendTwoFactorOtpRequest)


    /**
     * Returns the raw ResponseBody, so callers parse the result themselves.
     */
    suspend fun cancelSimBinding(requestID: String): NetworkStatus<ResponseBody> =
            mNetworkClient.cancelSimBinding(requestID);

    /**
     * The token to log out is passed in by the caller and the stored session is not cleared here.
     */
    suspend fun logout(accessToken: String): NetworkStatus<ResponseBody> =
            mNetworkClient.logout(accessToken)

    /**
     * Holds the single shared Repository, built on first access.
     */
    companion object {

        // lazy instance
        val instance: Repository
            get() {

                // The unlocked check skips synchronization once the instance exists.
                if (mRepository == null) {
                    // The lock is the NetworkClient class object, so any code locking that same
                    // class contends with this creation.
                    synchronized(NetworkClient::class.java) {
                        // The second check inside the lock stops two threads that both passed the
                        // first check from each creating an instance.
                        if (mRepository == null) {
                            mRepository = Repository()
                        }
                    }
                }
                // Cannot be null here, since both paths above assign or find an instance.
                return mRepository!!
            }
        // Volatile makes a Repository assigned by one thread visible to others reading it outside
        // the lock.
        @Volatile
        private var mRepository: Repository? = null
        // The instance property already compiles to getInstance() on the JVM, so this function is
        // renamed to getRepository there to avoid a clashing signature; Kotlin callers can still
        // call getInstance().
        @JvmName("getRepository") fun getInstance() = instance
    }


}
