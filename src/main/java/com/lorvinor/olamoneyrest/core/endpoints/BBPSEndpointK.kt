/*
 * Wraps the bill-payment, recharge, complaint and OTP calls of a remote service as suspend
 * functions that return a NetworkStatus. Most methods put their arguments into a query map or a
 * request object. They then pass a lambda that calls mRetrofitEndpoint with authHeader to
 * apiCallAndMap, tagged with a per-call integer. The invoice download uses apiCallForFileData
 * instead. The two payment methods also read the OMSessionInfo singleton (transaction id, wallet
 * preference, IP address, location) and add those values as extra headers before the request goes
 * out.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.util.Log

import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.request.BillChargeRequest
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.request.ComplaintStatusRequest
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintStatusResponse
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.OperatorListResponse
import com.lorvinor.olamoneyrest.models.responses.RecentComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

class BBPSEndpointK : EndpointKt() {
 // Get Operator List
 suspend fun getOperators(
   typeOfPlan: String,
   category: String,
   state: String,
   city: String
 ): NetworkStatus<OperatorListResponse> {
  // Builds the four filters into a map with nullable values and sends them as the query for the
  // operator list.
  return apiCallAndMap(222) {
   // Only header names are logged, never their values
   Log.e("response",authHeader.keys.toString())
   val params = mutableMapOf<String, String?>()
   params["typeOfPlan"] = typeOfPlan
   params["category"] = category
   params["state"] = state
   params["city"] = city
   mRetrofitEndpoint.getOperators(authHeader, params)
  }
 }

 /**
  * maxListSize becomes a string query value, so 5 is sent as maxSize=5. This is the only method
  * here that sets Content-Type to application/json.
  */
 suspend fun getRecentTransactions(typeOfPlan: String, maxListSize: Int): NetworkStatus<List<Operator>> {
  return apiCallAndMap(223) {
   val header = authHeader
   header[CONTENT_TYPE] = application_json
   val params = mutableMapOf<String, String>()
   params["typeOfPlan"] = typeOfPlan
   params["maxSize"] = maxListSize.toString()
   mRetrofitEndpoint.getRecentTransactions(header, params)
  }
 }

  /**
   * Forwards the caller's FetchBillRequest unchanged; all bill lookup fields come from the caller.
   */
  suspend fun getUtilityBillDetail(fetchBillRequest: FetchBillRequest) : NetworkStatus<UtilityBillDetailResponse> {
   return apiCallAndMap(206){
     mRetrofitEndpoint.getUtilityBillDetails(authHeader,fetchBillRequest)
    }
  }

 suspend fun getBillCharges(
   uniqueBillId: String?,
   amount: Double,
   couponCode: String?,
   authenticators: String?,
   isBbps : Boolean
 ): NetworkStatus<BillChargeResponse> {
    // Positional arguments: the fourth is the BBPS flag and the fifth the authenticators. These
    // are the same fields that requestUtilityBillPayment sets by name. The object is built once,
    // before the call is wrapped.
    val billChargeRequest = BillChargeRequest(uniqueBillId, amount, couponCode, isBbps, authenticators)
   return apiCallAndMap(771) {
    mRetrofitEndpoint.getBillCharges(
      authHeader, billChargeRequest
    )
   }

 }

 suspend fun requestUtilityBillPayment(
   uniqueBill: String,
   amount: Double,
   couponCode: String?,
   authenticators: String?,
   isBsps: Boolean
 ): NetworkStatus<UtilityBillPaymentResponse> {
  val recachargeRequest = BillChargeRequest(
    uniqueBillId = uniqueBill,
    amount = amount,
    couponCode = couponCode,
    isBBPSTransaction = isBsps,
    authenticators = authenticators
   )
  // Read once, before the lambda. When the session has no transaction id, the unique bill id is
  // used as the MFA id.
  val transactionId = OMSessionInfo.getInstance().transactionId?:uniqueBill
   return apiCallAndMap(207) {
    val header = authHeader
    // X-Mfa-Id is sent unless the wallet preference is exactly "ppOnly" or "pppOnly". In those two
    // cases it is removed, so the map holds no MFA id even if one was already there.
    if(!(OMSessionInfo.getInstance().walletPrefernce == "ppOnly" || OMSessionInfo.getInstance().walletPrefernce == "pppOnly")){
      header["X-Mfa-Id"] = transactionId
    }else {
      header.remove("X-Mfa-Id")
    }
    // The IP address and location are read inside the lambda, so they reflect the session at the
    // time the call is made.
    val ipAddress = OMSessionInfo.getInstance().ipAddress
    header["Device-IP"] = ipAddress
    val location =  OMSessionInfo.getInstance().location
    header["Device-Location"] = location
    mRetrofitEndpoint.requestUtilityBillPayment(
      header, recachargeRequest
    )
   }
 }

 /**
  * Unlike requestUtilityBillPayment, there is no fallback id and no wallet-preference check.
  * X-Mfa-Id is always set from the session, and Device-Location is not sent.
  */
 suspend fun requestNonBBPSPayment(
   mobileRechargeRequestBody: MobileRechargeRequestBody
 ): NetworkStatus<MobileRechargeResponse> {

   return apiCallAndMap(160) {
    val header = authHeader
    val transactionId = OMSessionInfo.getInstance().transactionId
    header["X-Mfa-Id"] = transactionId
    val ipAddress = OMSessionInfo.getInstance().ipAddress
    header["Device-IP"] = ipAddress
    mRetrofitEndpoint.requestNonBBPSPayment(
      header, mobileRechargeRequestBody
    )
   }

 }

 /**
  * Polls the recharge status by the id returned from a payment, sent as the transactionId query
  * value.
  */
 suspend fun requestRechargeStatus(transactionId : String): NetworkStatus<RechargeStatusResponse> {
  return apiCallAndMap(208) {
   val params = mutableMapOf<String,String>()
   params["transactionId"] = transactionId
   mRetrofitEndpoint.requestRechargeStatus(authHeader, params)
  }
 }

 /**
  * The query map is built outside the lambda, from the bill id alone.
  */
 suspend fun getBillReceipt(uniqueBillId: String): NetworkStatus<BillReceiptResponse> {
  val params = mutableMapOf<String,String>()
  params["uniqueBillId"] = uniqueBillId
  return apiCallAndMap(226) {
   mRetrofitEndpoint.getBillReceipt(authHeader, params)
  }
 }

 suspend fun getRecentComplaint(): NetworkStatus<RecentComplaintResponse> {
  return apiCallAndMap(768) {
   mRetrofitEndpoint.getRecentComplaint(authHeader)
  }
 }

 /**
  * complaintId may be null and is passed through as-is, together with the complaint type and bill
  * id.
  */
 suspend fun getComplaintStatus(
   complaintId: String?,
   complaintType: String,
   uniqueBillId: String
 ): NetworkStatus<ComplaintStatusResponse> {
  val request = ComplaintStatusRequest(complaintId, complaintType, uniqueBillId)
  return apiCallAndMap(769) {
   mRetrofitEndpoint.getComplaintStatus(authHeader, request)
  }
 }

 /**
  * Takes no arguments; only the auth headers are sent.
  */
 suspend fun getComplaintConfig(): NetworkStatus<ComplaintConfig> {
  return apiCallAndMap(766) {
   mRetrofitEndpoint.getComplaintConfig(authHeader)
  }
 }

 suspend fun postComplaint(complaintRequest : ComplaintRequest): NetworkStatus<ComplaintResponse> {
  return apiCallAndMap(767) {
   mRetrofitEndpoint.postComplaint(authHeader, complaintRequest)
  }
 }

 /**
  * The number goes out as the phone query value; the reply is parsed only as a BareBoneResponse.
  */
 suspend fun generateOTP(number: String): NetworkStatus<BareBoneResponse> {
  val params = mutableMapOf<String,String?>()
  params["phone"] = number
  return apiCallAndMap(120) {
   mRetrofitEndpoint.generateOTP(authHeader, params)
  }
 }

 /**
  * Uses the file-data wrapper, so success yields the raw bytes of the downloaded receipt rather
  * than a parsed model.
  */
 suspend fun getInvoiceData(transactionId: String): NetworkStatus<ByteArray> {
  val params = mutableMapOf<String,String>()
  params["transactionId"] = transactionId
  return apiCallForFileData(21) {
   mRetrofitEndpoint.downloadBillReceipt(authHeader, params)
  }
 }

 companion object {
  protected val TAG = "BBPSRepository"
  /**
   * The header name and value used by getRecentTransactions to mark the request as JSON.
   */
  private const val application_json = "application/json"
  private const val CONTENT_TYPE = "Content-Type"
  private const val FAILED = "failed"
  /**
   * Service paths kept as constants; GET_OPERATOR_CIRCLE and GET_OPERATORS hold the same path.
   */
  private const val GET_UTILITY_BILL_DETAILS = "/servicePayments/utility/fetchUtilityBill"
  private const val GET_UTILITY_BILL_CHARGES = "/servicePayments/utility/fetchCharges"
  private const val GET_UTILITY_BILL_PAID = "/servicePayments/utility/payUtilityBill"
  private const val GET_OPERATOR_CIRCLE = "/servicePayments/operatorConfig/operators"
  private const val GET_OPERATORS = "/servicePayments/operatorConfig/operators"
  private const val GET_RECHARGE_STATUS = "/servicePayments/getRechargeStatus"
  }
}
