/*
 * Declares the Retrofit contract for the wallet backend and the factory that builds it. Each
 * interface method turns one HTTP endpoint into a suspend call (or, for the token refresh, a plain
 * Call), with paths resolved against the base URL chosen in create(). No interceptor adds headers
 * here, so every method takes a header map that the caller must fill in on each call. A caller
 * first gets an instance from create(), which reads OMSessionInfo once. It then calls the methods
 * from a coroutine and checks each returned Response itself.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.text.TextUtils
import android.util.Log

import com.lorvinor.olamoneyrest.models.Beneficiary
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.request.AadhaarZipRequest
import com.lorvinor.olamoneyrest.models.request.AddBeneficiaryRequest
import com.lorvinor.olamoneyrest.models.request.BillChargeRequest
import com.lorvinor.olamoneyrest.models.request.CancelSimBindingRequest
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.request.ComplaintStatusRequest
import com.lorvinor.olamoneyrest.models.request.CompleteSignUpRequest
import com.lorvinor.olamoneyrest.models.request.CreditPayementRequest
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.GetBeneficiaryListRequest
import com.lorvinor.olamoneyrest.models.request.IVRStatusRequest
import com.lorvinor.olamoneyrest.models.request.PitchPageRequestBody
import com.lorvinor.olamoneyrest.models.request.RefreshBody
import com.lorvinor.olamoneyrest.models.request.RemitCaptureRequest
import com.lorvinor.olamoneyrest.models.request.RemitInitiateRequest
import com.lorvinor.olamoneyrest.models.request.RemitResendOtpRequest
import com.lorvinor.olamoneyrest.models.request.ResendOTPRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.request.ValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.VerifyNumberRequest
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

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface RetrofitEndpoint {

    /**
     * Paths are built by concatenating companion constants, which compiles only because annotation
     * arguments must be compile-time constants; that is why those prefixes are const val. This one
     * resolves to the "olamoney/" prefix plus the v1 users path below the base URL.
     */
    @POST(value = "$SERVICE_OLAMONEY" + "v1/users/initLoginSignup")
    suspend fun initLoginSignup(@HeaderMap headerMap: MutableMap<String, String>,
                                @Body verifyNumberRequest: VerifyNumberRequest): Response<InitLoginSignupResponse>


    /**
     * The nullable type argument lets Kotlin callers handle a successful response whose body Gson
     * produced as null.
     */
    @POST("$SERVICE_OLAMONEY" + "v1/users/loginSignupValidateOtp")
    suspend fun validateLoginSignupOtp(@HeaderMap headerMap: MutableMap<String, String>,
                                       @Body validateOTPRequest: ValidateOTPRequest): Response<ValidateOTPResponseNew?>


    /**
     * Returns the same response type as validateLoginSignupOtp, so callers can handle both sign-up
     * outcomes with one code path.
     */
    @POST("$SERVICE_OLAMONEY" + "v1/users/completeSignup")
    suspend fun completeSignup(@HeaderMap headerMap: MutableMap<String, String>,
                               @Body completeSignUpRequest: CompleteSignUpRequest): Response<ValidateOTPResponseNew>


    /**
     * Reuses InitLoginSignupResponse, the type returned by initLoginSignup, so a resent OTP is
     * handled like the first one.
     */
    @POST("$SERVICE_OLAMONEY" + "v1/users/resendLoginSignupOtp")
    suspend fun resendLoginSignupOtp(@HeaderMap headerMap: MutableMap<String, String>,
                                     @Body resendOTPRequest: ResendOTPRequest):
            Response<InitLoginSignupResponse?>


    /**
     * A GET with no query or body, so the header map alone tells the server whose account summary
     * to return.
     */
    @GET("$SERVICE_OLAMONEY" + "v1/account/summary")
    suspend fun getBalance(@HeaderMap headerMap: MutableMap<String, String>): Response<AccountSummary>


    /**
     * The string template here builds the same path that the concatenation style elsewhere does;
     * both forms are constant expressions.
     */
    @GET("${SERVICE_OLAMONEY}v1/account/getVoucherCashBalanceSplit")
    suspend fun getBalanceSplit(@HeaderMap headerMap: MutableMap<String, String>): Response<BalanceSplit>


    /**
     * Uses the v3 path under the same prefix, alongside cabsCancelTransaction and cabsResentOtp
     * below.
     */
    @POST(value = "$SERVICE_OLAMONEY" + "v3/validateAndDebit")
    suspend fun validateAndDebit(@HeaderMap headerMap: MutableMap<String, String>,
                                 @Body validateOTPBody: ValidateAndDebitRequest): Response<ValidateAndDebitResponse>


    /**
     * The parameter name is shared with validateAndDebit, but the body is a
     * CancelTransactionRequest.
     */
    @POST(value = "$SERVICE_OLAMONEY" + "v3/cancelTransaction")
    suspend fun cabsCancelTransaction(@HeaderMap headerMap: MutableMap<String, String>,
                                      @Body validateOTPBody: CancelTransactionRequest):
            Response<CancelTransactionResponse?>


    @POST(value = "$SERVICE_OLAMONEY" + "v3/resendOTP")
    suspend fun cabsResentOtp(@HeaderMap headerMap: MutableMap<String, String>,
                              @Body validateTwoFactorOTPBody: ResendTwoFactorOtpRequest): Response<ResendResponse?>


    /**
     * With encoded = true, Retrofit puts the map's keys and values into the URL unchanged. Callers
     * must therefore percent-encode any reserved characters themselves.
     */
    @GET("mobile/v1/servicePayments/utility/recentTransaction")
    suspend fun getRecentTransactions(@HeaderMap headerMap: MutableMap<String, String>,
                                      @QueryMap(encoded = true) queryMap: MutableMap<String, String>):
            Response<MutableList<Operator>?>


    @GET("mobile/v1/servicePayments/utility/billPaymentDetails")
    suspend fun getBillReceipt(@HeaderMap headerMap: MutableMap<String, String>,
                               @QueryMap(encoded = true) queryMap: MutableMap<String, String>):
            Response<BillReceiptResponse?>


    @GET("olamoney/v3/servicePayments/bbpsInvoice")
    suspend fun downloadBillReceipt(@HeaderMap headerMap: MutableMap<String, String>,
                                    @QueryMap(encoded = true) queryMap: MutableMap<String, String>):
            Response<ResponseBody?>


    /**
     * Unlike the other query maps, this one is not marked encoded, so Retrofit percent-encodes
     * each key and value itself.
     */
    @POST(value = "mobile/v1/servicePayments/utility/generateOTP")
    suspend fun generateOTP(@HeaderMap headerMap: MutableMap<String, String>,
                            @QueryMap queryMap: MutableMap<String, String?>): Response<BareBoneResponse?>


    /**
     * OTP_V1 keeps its trailing slash, and "generate/" adds another, so the final path ends with a
     * slash. validateOTP2FA follows the same pattern.
     */
    @POST(value = OTP_V1 + "generate/")
    suspend fun generateOTP2FA(@HeaderMap headerMap: MutableMap<String, String>,
                               @Body generateOTPBody: GenerateOTPRequest): Response<TwoFAOTPResponse?>


    @POST(value = OTP_V1 + "validate/")
    suspend fun validateOTP2FA(@HeaderMap headerMap: MutableMap<String, String>,
                               @Body validateOTPBody: TwoFAValidateOTPRequest):
            Response<TwoFAOTPResponse?>


    /**
     * The query values are typed String? and are passed with encoded = true, so any encoding is
     * the caller's job.
     */
    @GET(value = "mobile/v3/operatorConfig/bbps/billers")
    suspend fun getOperators(@HeaderMap headerMap: MutableMap<String, String>,
                             @QueryMap(encoded = true) queryMap: MutableMap<String, String?>):
            Response<OperatorListResponse?>


    @GET(value = "olamoney/v1/bbps/complaint/bbpsSupportConfig")
    suspend fun getComplaintConfig(@HeaderMap headerMap: MutableMap<String, String>):
            Response<ComplaintConfig?>


    /**
     * Takes the same BillChargeRequest type that getBillCharges sends to fetchCharges, but posts
     * it to the v5 payUtilityBill path under the "olamoney/" prefix.
     */
    @POST(value = "$SERVICE_OLAMONEY" + "v5/servicePayments/utility/payUtilityBill")
    suspend fun requestUtilityBillPayment(@HeaderMap headerMap: MutableMap<String, String>, @Body billChargeRequest: BillChargeRequest):
            Response<UtilityBillPaymentResponse?>


    @GET(value = "olamoney/v1/bbps/complaint/complaintSuggestions")
    suspend fun getRecentComplaint(@HeaderMap headerMap: MutableMap<String, String>):
            Response<RecentComplaintResponse?>


    /**
     * Registering a complaint uses PUT with a JSON body rather than POST.
     */
    @PUT(value = "mobile/v1/bbps/complaint/registerComplaint")
    suspend fun postComplaint(@HeaderMap headerMap: MutableMap<String, String>,
                              @Body complaintRequest: ComplaintRequest): Response<ComplaintResponse?>

    /**
     * Returns the raw ResponseBody, so callers see only the status and unparsed bytes, not a
     * model.
     */
    @POST(value = "$SERVICE_OLAMONEY" + "v4/users/logout")
    suspend fun logout(@HeaderMap headerMap: MutableMap<String, String>): Response<ResponseBody?>

    /**
     * Also a PUT with a body, although it reads a status; the server decides which complaint from
     * ComplaintStatusRequest.
     */
    @PUT(value = "mobile/v1/bbps/complaint/complaintStatus")
    suspend fun getComplaintStatus(@HeaderMap headerMap: MutableMap<String, String>,
                                   @Body complaintStatusRequest: ComplaintStatusRequest):
            Response<ComplaintStatusResponse?>


    @POST(value = "mobile/v1/servicePayments/utility/fetchCharges")
    suspend fun getBillCharges(@HeaderMap headerMap: MutableMap<String, String>,
                               @Body billChargeRequest: BillChargeRequest): Response<BillChargeResponse?>


    @POST(value = "mobile/v1/servicePayments/utility/fetchUtilityBill")
    suspend fun getUtilityBillDetails(@HeaderMap headerMap: MutableMap<String, String>,
                                      @Body fetchBillRequest: FetchBillRequest): Response<UtilityBillDetailResponse?>

    /**
     * Posts to the same initiateJourney path as getJourneyIdForDropOff; this variant sends a
     * PitchPageRequestBody. The reply is parsed into a plain string-to-string HashMap, not a
     * model.
     */
    @POST("orchestrationService/v1/afm/initiateJourney")
    suspend fun getJourneyId(@HeaderMap authHeader: MutableMap<String, String>,
                             @Body pitchPageBody: PitchPageRequestBody): Response<HashMap<String, String>?>

    /**
     * Same endpoint as getJourneyId but with no body, so only the headers reach the server.
     */
    @POST("orchestrationService/v1/afm/initiateJourney")
    suspend fun getJourneyIdForDropOff(@HeaderMap authHeader: MutableMap<String, String>): Response<HashMap<String, String>?>

    /**
     * getSmsConsent calls this same path. The stepId query chooses which step the server
     * describes, and each method has Gson parse the reply into its own type.
     */
    @GET("orchestrationService/v1/afm/getPitchPageInfo")
    suspend fun getPitchPageData(@HeaderMap headerMap: MutableMap<String, String>,
                                 @Query("stepId") stepId: String):
            Response<PitchPageResponse>

    @GET("orchestrationService/v1/afm/getPitchPageInfo")
    suspend fun getSmsConsent(@HeaderMap headerMap: MutableMap<String, String>,
                              @Query("stepId") stepId: String):
            Response<SmsConsentResponse>

    /**
     * Built from ORCHESTRATOR_SERVICE, which holds the same text as the literal
     * "orchestrationService/" prefix used by the afm endpoints above.
     */
    @GET(value = ORCHESTRATOR_SERVICE + "v1/userDeviceInfo/syncInfo")
    suspend fun syncInfo(@HeaderMap headerMap: MutableMap<String, String>): Response<DeviceSyncInfoResponse>

    @POST(value = "insurance-service/api/v1.0.0/miProduct/blocker/getInsurance")
    suspend fun getCreditPayment(@HeaderMap headerMap: MutableMap<String, String>,
                                 @Body creditPaymentRequest: CreditPayementRequest):
            Response<CreditProtectPayment?>

    /**
     * The only method that is not suspend. The returned Call sends nothing until the caller runs
     * execute() for a blocking request or enqueue() for a callback, so it can be used outside a
     * coroutine.
     */
    @POST("olamoney/v3/users/refresh")
    fun refresh(@HeaderMap headerMap: MutableMap<String, String>, @Body refreshBody: RefreshBody): Call<RefreshResponse?>

    /**
     * The only method whose header map allows null values. Retrofit rejects a null header value
     * with an IllegalArgumentException when it builds the request.
     */
    @POST(value = "$SERVICE_OLAMONEY" + "v1/users/ivrStatus")
    suspend fun getIvrStatus(@HeaderMap headerMap: MutableMap<String, String?>,
                             @Body ivrStatusRequest: IVRStatusRequest): Response<IvrStatusResponse?>


    /**
     * addBeneficiary returns a ValidateBeneficiaryOtp, which is the same type resendBeneficiaryOtp
     * and validateBeneficiaryOtp take as their body. That lets the add response be passed straight
     * into those calls.
     */
    @POST("olamoney/v1/beneficiary/add")
    suspend fun addBeneficiary(@HeaderMap headerMap: MutableMap<String, String>,
                               @Body addBeneficiaryRequest: AddBeneficiaryRequest):
            Response<ValidateBeneficiaryOtp?>


    @POST("olamoney/v1/beneficiary/resendOtp")
    suspend fun resendBeneficiaryOtp(@HeaderMap headerMap: MutableMap<String, String>,
                                     @Body validateBeneficiaryOtp: ValidateBeneficiaryOtp):
            Response<BareBoneResponse?>


    @POST("olamoney/v1/beneficiary/validate")
    suspend fun validateBeneficiaryOtp(@HeaderMap headerMap: MutableMap<String, String>,
                                       @Body validateBeneficiaryOtp: ValidateBeneficiaryOtp):
            Response<Beneficiary?>


    /**
     * The update and delete calls both post a whole Beneficiary object as JSON. Update answers
     * with a ValidateBeneficiaryOtp, while delete answers with a Beneficiary.
     */
    @POST("olamoney/v1/beneficiary/update")
    suspend fun updateBeneficiary(@HeaderMap headerMap: MutableMap<String, String>,
                                  @Body beneficiary: Beneficiary):
            Response<ValidateBeneficiaryOtp?>


    @POST("olamoney/v1/beneficiary/delete")
    suspend fun deleteBeneficiary(@HeaderMap headerMap: MutableMap<String, String>,
                                  @Body beneficiary: Beneficiary):
            Response<Beneficiary?>


    @POST("olamoney/v1/beneficiary/retrieve")
    suspend fun getBeneficiary(@HeaderMap headerMap: MutableMap<String, String>,
                               @Body getBeneficiaryListRequest: GetBeneficiaryListRequest):
            Response<BeneficiaryListResponse?>


    @GET("olamoney/v1/ifsc/validate")
    suspend fun validateIFSC(@HeaderMap headerMap: MutableMap<String, String>, @Query("ifsc_code") ifscCode: String):
            Response<IFSCValidateResponse?>


    @GET("olamoney/v1/ifsc")
    suspend fun searchIFSC(@HeaderMap headerMap: MutableMap<String, String>,
                           @Query("bank") bank: String?,
                           @Query("state") state: String?,
                           @Query("city") city: String?,
                           @Query("branch") branch: String?):
            Response<IFSCSearchResponse?>


    @POST(value = "olamoney/v4/servicePayments/rechargeMobile")
    suspend fun requestNonBBPSPayment(@HeaderMap headerMap: MutableMap<String, String>, @Body mobileRechargeRequestBody: MobileRechargeRequestBody): Response<MobileRechargeResponse?>


    @GET("olamoney/v2/servicePayments/getRechargeStatus")
    suspend fun requestRechargeStatus(@HeaderMap headerMap: MutableMap<String, String>,
                                      @QueryMap(encoded = true) queryMap: MutableMap<String, String>):
            Response<RechargeStatusResponse?>


    /**
     * Unlike every other path, this one starts with "/". Retrofit therefore resolves it from the
     * host root, and any path segment in the base URL is dropped for this call.
     */
    @GET("/orchestrationService/v2/combinedDashboard/aboutOlaMoney")
    suspend fun fetchAbout(@HeaderMap headerMap: MutableMap<String, String>): Response<AboutOlaMoneyResponse>


    @GET("olamoney/v1/remit/query")
    suspend fun queryRemitStatus(@HeaderMap headerMap: MutableMap<String, String>, @Query("uniqueBillId") uniqueBillId: String): Response<RemitQueryStatusResponse>


    /**
     * The amount is sent as a String, so its formatting (decimals, separators) reaches the server
     * exactly as the caller wrote it.
     */
    @GET("olamoney/v1/remit/breakup")
    suspend fun getRemitBreakup(@HeaderMap headerMap: MutableMap<String, String>, @Query("amount") amount: String): Response<RemitBreakupResponse?>


    /**
     * Starts a remittance and returns a RemitInitResponse. resendRemitOtp and captureRemit below
     * take their own request types under the same remit path.
     */
    @POST(value = "olamoney/v1/remit/initiate")
    suspend fun initiateRemit(@HeaderMap headerMap: MutableMap<String, String>,
                              @Body remitInitiateRequest: RemitInitiateRequest): Response<RemitInitResponse?>


    @POST(value = "olamoney/v1/remit/resendRemitOTP")
    suspend fun resendRemitOtp(@HeaderMap headerMap: MutableMap<String, String>,
                               @Body remitResendOtpRequest: RemitResendOtpRequest):
            Response<BareBoneResponse?>


    @POST(value = "olamoney/v1/remit/capture")
    suspend fun captureRemit(@HeaderMap headerMap: MutableMap<String, String>,
                             @Body remitCaptureRequest: RemitCaptureRequest):
            Response<RemitCaptureResponse?>

    @POST("olamoney/v3/users/initiatePasswordResetOTP")
    suspend fun requestPasswordResetOTP(@HeaderMap headerMap: MutableMap<String, String>)


    /**
     * The body parameter is named requestId but carries a whole CancelSimBindingRequest serialized
     * as JSON.
     */
    @POST(value = "olamoney/v1/sim-binding/cancellation")
    suspend fun simBindingCancellation(@HeaderMap headerMap: MutableMap<String, String>,
                                       @Body requestId: CancelSimBindingRequest):
            Response<ResponseBody?>


    @POST
    suspend fun postAadhaarZip(@Url adhaarUploadUrl: String,
                               @HeaderMap authHeader: MutableMap<String, String>,
                               @Body aadhaarZipRequest: AadhaarZipRequest):
            Response<OkycAaadhaarResponse?>


    companion object {
        // create() falls back to this value only when the session's base URL is null or empty.
        const val BASE_URL = "https://api.wallet.example"

        // Used only by the two 2FA OTP endpoints, generateOTP2FA and validateOTP2FA.
        private const val OTP_V1 = "ofs/otp/v1/otp/"

        // The prefix shared by the account, user, transaction and bill payment paths that
        // concatenate it.
        private const val SERVICE_OLAMONEY = "olamoney/"

        // Used by syncInfo.
        private const val ORCHESTRATOR_SERVICE = "orchestrationService/"

        private const val SERVICE_KYC = "/kycservice"

        private const val mobile = "mobile/"

        private const val SERVICE_ORCHESTRATION = "orchestrationService/"

        private const val SERVICE_SERVICE_PAYMENTS = "servicepayments/"

        private const val SERVICE_SERVICE_PAYMENTS_MOBILE = "mobile/"

        private const val INSURANCE_SERVICE = "insurance-service/"

        private const val REMIT_CONTEXT_PATH = "remitservice/"

        private const val FEATURE_URL_PL_PITCH_PAGE = " http://orchestrator-feature-c.stg.wallet.example" +
                "/orchestrationService/v1/afm/getPitchPageInfo"

        private const val FEATURE_BASE_URL = "http://bbps-feature.stg.wallet.example/"

        private const val FEATURE_URL_PL = "http://orchestrator-feature-b.stg.wallet.example/orchestration" +
                "Service/v1/afm/initiateJourney"

        private const val FEATURE_URL_DEVICE_SYNC = "http://orchestrator-feature-a.stg.wallet.example/orches" +
                "trationService/v1/userDeviceInfo/syncInfo"

        // Each call builds a fresh OkHttpClient and Retrofit instance from the current session
        // state. A later change to the base URL or debug flag therefore only applies to instances
        // created after that change.
        fun create(): RetrofitEndpoint {
            val instance = OMSessionInfo.getInstance()
            // Debuggable builds get 60 seconds and others 30. Only the read and connect timeouts
            // are set, so the write timeout stays at OkHttp's default.
            val timeout = (if (instance.isDebuggable) 60 else 30).toLong()
            // TextUtils.isEmpty treats both null and "" as empty, so after the fallback baseUrl is
            // never null, and the later !! cannot throw.
            var baseUrl = instance.getBaseUrl()
            if (TextUtils.isEmpty(baseUrl)) baseUrl = BASE_URL

            // OkHttp refuses any connection whose certificate chain matches none of the pins in
            // this pinner and fails the call with an exception.
            val certificatePinner = OMCertificateUtil.getCertificatePinner()

            // Full request/response bodies carry tokens and OTPs, so they are only logged in debuggable builds
            val logging = HttpLoggingInterceptor()
            logging.level = if (instance.isDebuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // When a response is 401, OkHttp asks the authenticator for a follow-up request. The
            // authenticator either returns a request to retry or returns null, which hands the 401
            // back to the caller.
            val httpClient = OkHttpClient.Builder()
                .readTimeout(timeout, TimeUnit.SECONDS)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .authenticator(OMAuthenticator())
                .addInterceptor(logging)
                .certificatePinner(certificatePinner)
                .build()

            // Logged at error level in every build type, unlike the body logging above.
            Log.e("baseUrl", baseUrl!!)

            // Gson serializes each @Body object to JSON and parses JSON responses. Methods typed
            // ResponseBody skip the converter and get the raw bytes.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()

            // Retrofit builds a proxy that turns every annotated method above into an HTTP call on
            // httpClient.
            return retrofit.create(RetrofitEndpoint::class.java)
        }

    }
}
