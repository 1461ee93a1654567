/*
 * Wraps personal-loan calls on the Retrofit interface held by the EndpointKt base class. Each
 * suspend method gets headers, adds fixed or caller-supplied values, makes one Retrofit call
 * inside apiCallAndMap with a numeric code, and returns the result as a NetworkStatus. Every
 * method dereferences mRetrofitEndpoint with !!, so it must be set before any call, or the call
 * throws.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import com.lorvinor.olamoneyrest.models.request.AadhaarZipRequest
import com.lorvinor.olamoneyrest.models.request.PitchPageRequestBody
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.OkycAaadhaarResponse
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.models.responses.SmsConsentResponse

class PLEndpoint : EndpointKt() {
    /**
     * Header names are kept as private constants so that every request spells them the same way.
     */
    private val CONTEXT = "context"
    private val TRACKING_ID_HEADER = "trackingId"
    private val PRODUCT_PARTNER_ID = "product-partner-id"
    private val PRODUCT_ID = "product-id"
    private val PROVIDER_ID = "provider-id"
    private val SOURCE = "source"

    /**
     * sendBody picks the Retrofit call. When it is true, whatsappConcent is posted in a
     * PitchPageRequestBody to getJourneyId. When it is false, getJourneyIdForDropOff is called
     * with headers only and whatsappConcent is ignored. Both branches set the caller's source
     * header and use code 779.
     */
    suspend fun getJourneyID(sendBody: Boolean, source: String, whatsappConcent:Boolean): NetworkStatus<HashMap<String, String>> {

        if (sendBody) {
            return apiCallAndMap(779) {
                val authH = getAuthHeader()
                authH[SOURCE] = source;

                mRetrofitEndpoint!!.getJourneyId(authH, PitchPageRequestBody(whatsappConcent))
            }
        } else {
            return apiCallAndMap(779) {
                val authH = getAuthHeader()
                authH[SOURCE] = source;
                mRetrofitEndpoint!!.getJourneyIdForDropOff(authH)
            }
        }
    }

    /**
     * The caller's journeyId goes in the trackingId header, and context and source are fixed
     * values.
     */
    suspend fun getSyncInfo(journeyId: String): NetworkStatus<DeviceSyncInfoResponse> {
        return apiCallAndMap(780) {
            val map = HashMap<String, String>()
            val authH = getAuthHeader()
            authH[TRACKING_ID_HEADER] = journeyId
            authH[CONTEXT] = "personal_loan"
            authH[SOURCE] = "AllowPermission"
            mRetrofitEndpoint!!.syncInfo(authH)
        }
    }

    suspend fun getPitchPage(): NetworkStatus<PitchPageResponse> {
        return apiCallAndMap(779) {
            val map = HashMap<String, String>()
            val authH = getAuthHeader()
            authH[PRODUCT_PARTNER_ID] = "ofs_personal_loan"
            authH[PRODUCT_ID] = "personal_loan"
            // The provider-id header carries the literal four-letter text "null" rather than being
            // left out.
            authH[PROVIDER_ID] = "null"
            authH[SOURCE] = "PitchPage"
            mRetrofitEndpoint!!.getPitchPageData(authH, "pitch-page")
        }
    }

    /**
     * Uses the same product headers as getPitchPage, but the source is AllowPermission and the
     * page key is "sms-consent".
     */
    suspend fun getSmsConsent(): NetworkStatus<SmsConsentResponse> {
        return apiCallAndMap(779) {
            val map = HashMap<String, String>()
            val authH = getAuthHeader()
            authH[PRODUCT_PARTNER_ID] = "ofs_personal_loan"
            authH[PRODUCT_ID] = "personal_loan"
            authH[PROVIDER_ID] = "null"
            authH[SOURCE] = "AllowPermission"
            mRetrofitEndpoint!!.getSmsConsent(authH, "sms-consent")
        }
    }

    /**
     * Skips getAuthHeader entirely. The only headers are mHttpParams as passed, the request goes
     * to adhaarUploadUrl, and aadhaarZipLink is wrapped in an AadhaarZipRequest.
     */
    suspend fun postAadhaarZip(
        aadhaarZipLink: String,
        adhaarUploadUrl: String,
        mHttpParams: HashMap<String, String>
    ): NetworkStatus<OkycAaadhaarResponse> {
        return apiCallAndMap(111) {
            mRetrofitEndpoint!!.postAadhaarZip(
                adhaarUploadUrl,
                mHttpParams,
                AadhaarZipRequest(aadhaarZipLink)
            )
        }
    }
}
