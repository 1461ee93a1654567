/*
 * Replays a payment picked from a recents list and reports the outcome to a host screen.
 * repeatPayment looks at the concrete RecentsRecord subtype and its mode. From that it either
 * hands the host an Intent for a saved-card screen, starts an OlaClient request with this object
 * as callback, or delegates to a UPIPaymentHelper. Replies come back through onSuccess/onFailure,
 * screen results through onActivityResult, and a JSON payload through onJuspayResult. These paths
 * share the record, mAmount and a transaction_id kept in the host's arguments. The host does all
 * UI work through RepeatPaymentInterface.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.JuspayRecentsRecord;
import com.lorvinor.olamoneyrest.models.PayURecentsRecord;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.UpiRecentsRecord;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleAddMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.LoadMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passes itself as the OlaMoneyCallback for every OlaClient request it makes, so onSuccess and
 * onFailure must tell the replies apart by response.which.
 */
public class RepeatPaymentHelper implements OlaMoneyCallback {

    /**
     * Extends UPIPaymentInterface so that the same host object can be handed straight to
     * UPIPaymentHelper in the UPI branch of repeatPayment.
     */
    public interface RepeatPaymentInterface extends UPIPaymentHelper.UPIPaymentInterface {

        /**
         * Receives the string map built from jusPayBill in onSuccess; by then the transaction_id
         * has already been stored through putValueInArgument.
         */
        void launchJuspay(HashMap<String, String> juspayDataMap);

        /**
         * The boolean differs by path: it is the case-insensitive "success" check for which 699,
         * true for request codes 0, 198 and 199, and false for UPI results and failure replies.
         */
        void onPaymentDone(PaymentIntentData paymentIntentData, boolean launchInvoiceFragment,
                           double rechargeAmount);

        /**
         * Called only when a repeatPayment branch set a label, so unmatched modes are not tagged.
         */
        void tagRecentClicked(String paymentMode);

        void launchSavedCardForPayuPayment(Intent savedCardIntent);

        void launchSavedCardForCVV(Intent savedCardIntent);

        /**
         * Paired with putValueInArgument to carry transaction_id across callbacks; the failure
         * paths and onJuspayResult read it back from here.
         */
        String getValueFromArgument(String key);

        void putValueInArgument(String key, String value);

        /**
         * Supplied with each OlaClient request this helper issues.
         */
        VolleyTag getVolleyTagForAPI();
    }

    /**
     * Fixed at construction. Its runtime type selects the branch in repeatPayment, gates the CVV
     * path, and is cast to UpiRecentsRecord in the UPI result path.
     */
    private RecentsRecord mRecentsRecord;
    private RepeatPaymentInterface mRepeatPaymentInterface;
    /**
     * Created only in the UPI branch of repeatPayment.
     */
    private UPIPaymentHelper mUPIPaymentHelper;
    private OlaClient mOlaClient;
    private OMSessionInfo mOMSessionInfo;
    /**
     * Amount reported to onPaymentDone. The saved-card Juspay branch leaves it unset until the CVV
     * result arrives; setAmount can overwrite it.
     */
    private double mAmount;

    /**
     * Matched in onActivityResult to resume a JuspayRecentsRecord payment once a CVV comes back.
     */
    public static final int REQUEST_CODE_CVV_CARD = 2;
    /**
     * Matched in onActivityResult for results carrying status, response_message and transaction_id
     * extras.
     */
    public static final int REQUEST_CODE_UPI = 3;

    /**
     * The OlaClient is fetched from the host's activity here, so the host must already return its
     * activity when this is constructed.
     */
    public RepeatPaymentHelper(RecentsRecord recentsRecord, final RepeatPaymentInterface repeatPaymentInterface) {
        mRecentsRecord = recentsRecord;
        mRepeatPaymentInterface = repeatPaymentInterface;
        mOlaClient = OlaClient.getInstance(mRepeatPaymentInterface.getAttachedActivity());
        mOMSessionInfo = OMSessionInfo.getInstance();
    }

    public void repeatPayment() {
        // Stays null when no branch matches, for example a PayURecentsRecord whose mode is neither
        // CC, DC nor NB; in that case nothing is launched or tagged.
        String paymentMode = null;
        if (mRecentsRecord instanceof PayURecentsRecord) {
            PayURecentsRecord payURecentsRecord = (PayURecentsRecord) mRecentsRecord;
            // The mode must be non-null, because equalsIgnoreCase is called on it; the comparison
            // ignores case, so "cc" also matches.
            if (payURecentsRecord.mode.equalsIgnoreCase("CC") ||
                    payURecentsRecord.mode.equalsIgnoreCase("DC")) {
                paymentMode = "saved card";
                mAmount = payURecentsRecord.amount;
                Intent intent = new Intent();
                // The amount is narrowed to a float for the extra, while mAmount keeps the double
                // value.
                intent.putExtra("amount", (float) payURecentsRecord.amount);
                intent.putExtra("from_recent", true);
                intent.putExtra("cardToken", payURecentsRecord.cardToken);
                mRepeatPaymentInterface.launchSavedCardForPayuPayment(intent);
            } else if (payURecentsRecord.mode.equalsIgnoreCase("NB")) {
                paymentMode = "netbanking";
                mAmount = payURecentsRecord.amount;
                // The dialog is shown before the request; only the callback paths that call
                // dismissProgressDialog close it.
                mRepeatPaymentInterface.showProgressDialog();
                mOlaClient.loadMoney(null, payURecentsRecord.amount,
                        payURecentsRecord.bankCode, null, "netbanking",
                        mRepeatPaymentInterface.getAttachedActivity(), this,
                        mRepeatPaymentInterface.getVolleyTagForAPI());
            }
        } else if (mRecentsRecord instanceof JuspayRecentsRecord) {
            JuspayRecentsRecord juspayRecentsRecord = (JuspayRecentsRecord) mRecentsRecord;
            if (juspayRecentsRecord.mode.equalsIgnoreCase("NB") ||
                    juspayRecentsRecord.mode.equalsIgnoreCase("upi")) {
                // The tag label depends on the mode, but both modes go through the same
                // repeatJuspayTransaction call.
                if (juspayRecentsRecord.mode.equalsIgnoreCase("NB"))
                    paymentMode = "Net Banking Juspay";
                else
                    paymentMode = "Saved UPI Juspay";
                mAmount = juspayRecentsRecord.amount;
                mRepeatPaymentInterface.showProgressDialog();
                // A null CVV is passed because these modes need none. The source string depends on
                // isThisCabsApp.
                mOlaClient.repeatJuspayTransaction(juspayRecentsRecord, null,
                        mOMSessionInfo.isThisCabsApp() ? "repeat_olacabs" : "repeat_om",
                        this, mRepeatPaymentInterface.getVolleyTagForAPI());
            } else if (juspayRecentsRecord.mode.equalsIgnoreCase("CARD")) {
                paymentMode = "Saved Card Juspay";
                Intent intent = new Intent();
                intent.putExtra("from_recent", true);
                intent.putExtra("cardToken", juspayRecentsRecord.cardToken);
                intent.putExtra("card_number", juspayRecentsRecord.maskedCard);
                intent.putExtra("expiry_month", juspayRecentsRecord.expiryMonth);
                intent.putExtra("expiry_year", juspayRecentsRecord.expiryYear);
                intent.putExtra("card_brand", juspayRecentsRecord.cardBrand);
                intent.putExtra("pg", "JusPay");
                mRepeatPaymentInterface.launchSavedCardForCVV(intent);
            }
        } else {
            // Any record that is neither PayURecentsRecord nor JuspayRecentsRecord is cast to
            // UpiRecentsRecord, so another subtype would throw ClassCastException.
            paymentMode = "Saved UPI";
            UpiRecentsRecord upiRecentsRecord = (UpiRecentsRecord) mRecentsRecord;
            mAmount = upiRecentsRecord.amount;
            // The promo code is an empty string, and the host itself serves as the UPI callback
            // interface.
            mUPIPaymentHelper = new UPIPaymentHelper(upiRecentsRecord.vpa,
                    (float) upiRecentsRecord.amount, "", mRepeatPaymentInterface);
            mUPIPaymentHelper.startRecharge();
        }

        // Skipped when paymentMode is null or empty.
        if (!TextUtils.isEmpty(paymentMode))
            mRepeatPaymentInterface.tagRecentClicked(paymentMode);
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Replies that arrive after the host fragment is detached are dropped, so no UI call
        // reaches a detached screen.
        if (!mRepeatPaymentInterface.isFragmentAdded()) {
            return;
        }

        // Which values other than 698 and 699 fall through and do nothing.
        switch (response.which) {
            case 698:
                // The progress dialog is not dismissed on this path; it stays up while the payment
                // screen is launched.
                if (response.data instanceof HandleAddMoneyResponse) {
                    HandleAddMoneyResponse handleAddMoneyResponse =
                            (HandleAddMoneyResponse) response.data;
                    HashMap<String, String> juspayDataMap = new HashMap<>();
                    for (Map.Entry<String, Object> entry :
                            handleAddMoneyResponse.jusPayBill.entrySet()) {
                        // Each non-null value is cast to String, so a non-string entry in
                        // jusPayBill would throw ClassCastException; null values are kept as null
                        // keys' values.
                        String value = (entry.getValue() != null) ? (String) entry.getValue() : null;
                        juspayDataMap.put(entry.getKey(), value);
                    }
                    // Stored before launch so that onJuspayResult and the 699 failure paths can
                    // read the same transaction_id later.
                    mRepeatPaymentInterface.putValueInArgument("transaction_id", juspayDataMap.get
                            ("transaction_id"));
                    mRepeatPaymentInterface.launchJuspay(juspayDataMap);
                }
                break;
            case 699:
                mRepeatPaymentInterface.dismissProgressDialog();
                if (response.data instanceof PaymentIntentData) {
                    PaymentIntentData paymentIntentData = (PaymentIntentData) response.data;
                    OMSessionInfo.getInstance().tagEvent("Juspay Recharge Success");
                    mRepeatPaymentInterface.onPaymentDone(paymentIntentData,
                            ("success".equalsIgnoreCase(paymentIntentData.status)),
                            mAmount);
                } else {
                    // When data is not a PaymentIntentData, a failed result with the stored
                    // transaction_id and no header or message is reported instead.
                    OMSessionInfo.getInstance().tagEvent("Juspay Recharge Failed");
                    mRepeatPaymentInterface.onPaymentDone(new PaymentIntentData(
                            "failed", null, null,
                            mRepeatPaymentInterface.getValueFromArgument("transaction_id")), false, mAmount);
                }
                break;
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!mRepeatPaymentInterface.isFragmentAdded()) {
            return;
        }

        // Stays null for which values not listed, and those replies do nothing.
        String message = null;
        switch (response.which) {
            case 115:
                mRepeatPaymentInterface.dismissProgressDialog();
                // When data is non-null it is cast to ErrorResponse without a type check. A
                // missing or empty message leads to showError(null).
                message = response.data != null && !TextUtils.isEmpty(((ErrorResponse)
                        response.data).message) ? ((ErrorResponse) response.data).message : null;
                mRepeatPaymentInterface.showError(message);
                break;
            case 698:
                if (response.data instanceof ErrorResponse) {
                    message = ((ErrorResponse) response.data).message;
                }
                // An ErrorResponse without text, or any other data type, falls back to the
                // something_went_wrong string.
                String errorMessage = TextUtils.isEmpty(message) ?
                        getString(R.string.something_went_wrong) : message;
                mRepeatPaymentInterface.dismissProgressDialog();
                mRepeatPaymentInterface.showError(errorMessage);
                break;
            case 699:
                // Message priority: ErrorResponse text, otherwise response.message, otherwise
                // text_recharge_fail. For example, an ErrorResponse with an empty message skips
                // response.message (else-if) and ends on text_recharge_fail.
                if (response.data instanceof ErrorResponse) {
                    message = ((ErrorResponse) response.data).message;
                } else if (!TextUtils.isEmpty(response.message)) {
                    message = response.message;
                }
                String failMsg;
                if (TextUtils.isEmpty(message)) {
                    failMsg = getString(R.string.text_recharge_fail);
                } else {
                    failMsg = message;
                }
                mRepeatPaymentInterface.dismissProgressDialog();
                OMSessionInfo.getInstance().tagEvent("Juspay Recharge Failed");
                mRepeatPaymentInterface.onPaymentDone(new PaymentIntentData(
                        "failed",
                        getString(R.string.sorry_header), failMsg,
                        mRepeatPaymentInterface.getValueFromArgument("transaction_id")), false, mAmount);
                break;
        }
    }

    /**
     * Returns null when the host has no activity, so headers and messages built from it may be
     * null.
     */
    private String getString(int resId) {
        if (mRepeatPaymentInterface.getAttachedActivity() != null) {
            return mRepeatPaymentInterface.getAttachedActivity().getString(resId);
        } else {
            return null;
        }
    }

    /**
     * Formatting variant that fills the string resource's placeholder with param; it also returns
     * null without an activity.
     */
    private String getString(int resId, String param) {
        if (mRepeatPaymentInterface.getAttachedActivity() != null) {
            return mRepeatPaymentInterface.getAttachedActivity().getString(resId, param);
        } else {
            return null;
        }
    }

    /**
     * Request codes that are not listed are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                //if the result is of recharge from card payment
                String txnStatus = null;
                String header = null;
                String errorMessageForDisplay = null;
                String txnId = null;
                String exceptionTag = null;
                // A RESULT_OK with no data or no extras leaves exceptionTag null, which leads to a
                // plain "payment failure" tag with no reason.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        String resultJson = data.getStringExtra("result");
                        LoadMoneyResponse response = null;
                        try {
                            //get result as a string and send to next screen
                            response = new Gson().fromJson(resultJson, LoadMoneyResponse.class);

                            if (response != null) {
                                if ("success".equalsIgnoreCase(response.transactioStatus)) {
                                    //recharge successful scenario
                                    mOMSessionInfo.tagEvent("Payment Successful");
                                    header = getString(R.string.text_success);
                                    errorMessageForDisplay = getString(R.string.text_recharge_success,
                                            response.transactionAmount);
                                    txnStatus = "success";
                                }
                                // Kept even when the status is not success, so failed results
                                // still carry the id.
                                txnId = response.transactionId;
                            }
                        } catch (JsonSyntaxException je) {
                            // A malformed "result" string is tagged with this reason and reported
                            // as failed.
                            exceptionTag = "JSONParseException";
                        }
                    }
                } else {
                    //payment failed scenario
                    exceptionTag = "FailedFromPayU";
                }
                // Example: a cancelled result sets exceptionTag to FailedFromPayU. That logs
                // "payment failure" with failure_reason FailedFromPayU, and the result is reported
                // as failed with the failure header and text_recharge_fail.
                if (txnStatus == null) {
                    if (exceptionTag == null) {
                        mOMSessionInfo.tagEvent("payment failure");
                    } else {
                        Map<String, String> map = new HashMap<>(1);
                        map.put("failure_reason", exceptionTag);
                        mOMSessionInfo.tagEvent("payment failure", map);
                    }
                    txnStatus = "failed";
                    header = getString(R.string.text_failure);
                    errorMessageForDisplay = getString(R.string.text_recharge_fail);
                }

                //build intent object to navigate
                mRepeatPaymentInterface.onPaymentDone(new PaymentIntentData(txnStatus,
                                header,
                        errorMessageForDisplay, txnId), true, mAmount);
                break;
            case RepeatPaymentHelper.REQUEST_CODE_CVV_CARD:
                // Acts only on RESULT_OK, a non-empty cvv extra and a JuspayRecentsRecord;
                // otherwise nothing is shown or sent.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra("cvv"))) {
                        String cvv = data.getStringExtra("cvv");
                        if (mRecentsRecord instanceof JuspayRecentsRecord) {
                            mRepeatPaymentInterface.showProgressDialog();
                            JuspayRecentsRecord juspayRecentsRecord = (JuspayRecentsRecord) mRecentsRecord;
                            // The amount is set here because the card branch of repeatPayment
                            // deferred it; the reply returns through onSuccess/onFailure.
                            mAmount = juspayRecentsRecord.amount;
                            mOlaClient.repeatJuspayTransaction(juspayRecentsRecord, cvv,
                                    mOMSessionInfo.isThisCabsApp() ? "repeat_olacabs" : "repeat_om",
                                    this, mRepeatPaymentInterface.getVolleyTagForAPI());
                        }
                    }
                }
                break;
            case 198:
            case 199:
                // The PaymentIntentData produced by the launched screen is passed through as is,
                // with the current mAmount.
                if (data != null && data.getParcelableExtra("result") != null) {
                    PaymentIntentData paymentIntentData = data.getParcelableExtra("result");
                    if (paymentIntentData != null) {
                        mRepeatPaymentInterface.onPaymentDone(paymentIntentData, true, mAmount);
                    }
                }
                break;
            case REQUEST_CODE_UPI:
                if (data != null) {
                    String status = data.getStringExtra("status");
                    String responseMessage = data.getStringExtra("response_message");
                    String txnIdOL = data.getStringExtra("transaction_id");
                    // The dialog is dismissed for any status. Statuses are compared
                    // case-sensitively, and a status other than success, pending or failed
                    // (including null) reports nothing.
                    mRepeatPaymentInterface.dismissProgressDialog();
                    if ("success".equals(status)) {
                        OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Successful");
                        if (TextUtils.isEmpty(responseMessage)) {
                            // The default message casts the record to UpiRecentsRecord and formats
                            // its double. For example, 100 becomes "100.0".
                            responseMessage = getString(R.string.text_recharge_success,
                                    String.valueOf(((UpiRecentsRecord) mRecentsRecord).amount));
                        }
                        mRepeatPaymentInterface.onPaymentDone(new PaymentIntentData(status,
                                getString(R.string.recharge_success), responseMessage, txnIdOL), false, mAmount);
                    } else {
                        if ("pending".equals(status)) {
                            OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Pending");
                            if (TextUtils.isEmpty(responseMessage))
                                responseMessage = getString(R.string.text_recharge_pending);
                            mRepeatPaymentInterface.onPaymentDone(new PaymentIntentData(status,
                                    getString(R.string.recharge_pending), responseMessage, txnIdOL), false, mAmount);
                        } else if ("failed".equals(status)) {
                            OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Failed");
                            String errorMsg;
                            if (TextUtils.isEmpty(responseMessage)) {
                                errorMsg = getString(R.string.text_recharge_fail);
                            } else {
                                errorMsg = responseMessage;
                            }
                            mRepeatPaymentInterface.onPaymentDone(new PaymentIntentData(status,
                                    getString(R.string.sorry_header),
                                    errorMsg, txnIdOL), false, mAmount);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Overrides the amount later reported through onPaymentDone.
     */
    public void setAmount(double amount) {
        mAmount = amount;
    }

    /**
     * The payload must be non-null. It is logged against the stored transaction_id, and then the
     * status for that id is requested with this object as callback.
     */
    public void onJuspayResult(JSONObject payload) {
        EventTagger.tagJuspayResult("add_money",
                mRepeatPaymentInterface.getValueFromArgument("transaction_id"),
                payload.toString());
        mOlaClient.getAddMoneyJuspayStatus(
                mRepeatPaymentInterface.getValueFromArgument("transaction_id"),
                this, mRepeatPaymentInterface.getVolleyTagForAPI());
    }
}
