/*
 * Runs a checkout screen that takes a card, UPI or netbanking payment through the Razorpay SDK and
 * reports a true or false outcome to the activity that started it. onCreate creates the SDK client
 * and wires the views, then loads the caller's "payment_data" map into the shared payload
 * JSONObject. Each payment path adds its own keys to that same object and passes it to
 * sendRequest, which removes caller-only keys, has the SDK validate the object and then submits
 * it. The SDK answers through onPaymentSuccess or onPaymentError, and every exit path, back
 * navigation included, ends in returnResult, which sets a result Intent and finishes.
 */
package com.lorvinor.olamoney.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.transition.TransitionManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.adapters.BankAdapter
import com.lorvinor.olamoneyrest.core.inapp.BankSelectionLayout
import com.lorvinor.olamoneyrest.core.viewmodel.SharedViewModel
import com.lorvinor.olamoneyrest.core.widgets.CreditCardEditText
import com.lorvinor.olamoneyrest.core.widgets.ExpiryDateEditText
import com.lorvinor.olamoneyrest.databinding.ActivityPaymentBinding
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.razorpay.PaymentMethodsCallback
import com.razorpay.PaymentResultListener
import com.razorpay.Razorpay
import com.razorpay.ValidationListener

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements PaymentResultListener because sendRequest passes this activity to the SDK's submit
 * call, so the payment outcome comes back to this instance.
 */
class RazorpayPaymentActivity : AppCompatActivity(), PaymentResultListener {


    lateinit var creditCardEditText: CreditCardEditText
    lateinit var dateEditText: ExpiryDateEditText
    lateinit var EditTextCvv: EditText
    /**
     * One request object shared by every payment path, so keys set by one path stay in it until
     * something removes them.
     */
    lateinit var payload: JSONObject
    private var mCardCheckBox: CheckBox? = null
    var razorpay: Razorpay? = null
    /**
     * Filled together by inflateLists: codes come from the keys of the "netbanking" object and
     * names from the values of those keys.
     */
    var bankCodesList: ArrayList<String> = ArrayList()
    var banksList: ArrayList<String> = ArrayList()
    lateinit var mDataBinding: ActivityPaymentBinding
    private var mBottomSheetDialog: BottomSheetDialog? = null
    var banksListAdapter: ArrayAdapter<String>? = null
    var mAdapter: BankAdapter? = null
    var paymentViewModel = SharedViewModel()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creates the client with a fixed key. getIntentData replaces it when the incoming map has
        // a "merchant_key".
        razorpay = Razorpay(this, "YOUR_RAZORPAY_KEY_ID")
        mDataBinding = ActivityPaymentBinding.inflate(layoutInflater)
        val view = mDataBinding.root
        setContentView(view)
        mDataBinding.toolbar.setNavigationOnClickListener {
            closeActivityOnBackPress()
        }
        // FLAG_SECURE blocks screenshots and screen recording of this window while card details
        // are shown.
        diableScreenCapture()
        // init must run before getIntentData. init resets payload to an empty object, so running
        // it second would erase the caller's data.
        init()
        getIntentData()
    }

    private fun diableScreenCapture() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    private fun closeActivityOnBackPress() {
        returnResult(false, "back")
    }

    /**
     * Asks the SDK for the methods the current key supports and passes the raw JSON string to
     * inflateLists. On error only a toast is shown and no bank sheet opens.
     */
    private fun getAvailablePaymentMethods() {
        razorpay?.getPaymentMethods(object : PaymentMethodsCallback {
            override fun onPaymentMethodsReceived(result: String?) {
                inflateLists(result)
            }

            override fun onError(error: String?) {
                Toast.makeText(this@RazorpayPaymentActivity, "Unable to load banks", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun inflateLists(result: String?) {
        try {
            // Expects a top-level "netbanking" object that maps bank code to display name, for
            // example {"netbanking":{"HDFC":"HDFC Bank"}} gives code "HDFC" and name "HDFC Bank".
            // A null or malformed result, or one without "netbanking", throws here and is only
            // logged.
            val netbankingObject = JSONObject(result).getJSONObject("netbanking")
            val bankCodeIterator = netbankingObject.keys()
            // Clears both lists so that choosing netbanking again does not append the banks a
            // second time.
            bankCodesList.clear()
            banksList.clear()
            bankCodeIterator.forEach {
                bankCodesList.add(it)
                try {
                    banksList.add(netbankingObject.getString(it))
                } catch (e: JSONException) {
                    Log.e("Reading Banks List", e.localizedMessage)
                }
            }
            // Opens the bank picker only after both lists are filled.
            ShowOtherBanks(banksList, bankCodesList)
            banksListAdapter?.notifyDataSetChanged()

        } catch (e: Exception) {
            Log.e("Parsing Result", e.localizedMessage)
        }
    }

    /**
     * Builds a new BottomSheetDialog on each call and replaces the stored reference. Taps on a
     * bank go to mBankSelectedCallback.
     */
    private fun ShowOtherBanks(banksList: ArrayList<String>, banksCodesList: ArrayList<String>) {
        mBottomSheetDialog = BottomSheetDialog(this)

        mAdapter =
            BankAdapter(
                applicationContext,
                banksList,
                banksCodesList,
                mBankSelectedCallback
            )
        val mDialogBinding = BankSelectionLayout(applicationContext, mAdapter)
        mBottomSheetDialog?.setContentView(mDialogBinding)
        // Clears the background of the container that holds the sheet content, so only the
        // layout's own drawing shows.
        if (mDialogBinding.parent != null) {
            (mDialogBinding.parent as View).setBackgroundColor(Color.TRANSPARENT)
        }
        mBottomSheetDialog?.show()
    }


    /**
     * Starts with an empty payload and the pay button disabled. Only choosing the card option
     * enables the button.
     */
    private fun init() {
        payload = JSONObject()

        // The pay button gets its own listener, which acts only when the card option is checked.
        // UPI and netbanking submit from their selection handlers instead.
        mDataBinding.buttonPayNow.setButtonClickListener(mButtonOnClickLstner)
        mDataBinding.upiButton.setOnClickListener(mRadioButtonListener)
        mDataBinding.scrollContainer.setOnClickListener(mRadioButtonListener)
        mDataBinding.debitCard.setOnClickListener(mRadioButtonListener)
        mDataBinding.debitCardDetails.setOnClickListener(mRadioButtonListener)
        mDataBinding.netBankingDetails.setOnClickListener(mRadioButtonListener)
        mDataBinding.savedCardDetails.setOnClickListener(mRadioButtonListener)
        mDataBinding.buttonPayNow.setEnabled(false)

        mDataBinding.savedCardsLayout.setOnClickListener(mRadioButtonListener)
        mDataBinding.debitCardButton.setOnClickListener(mRadioButtonListener)
        mDataBinding.savedCardsButton.setOnClickListener(mRadioButtonListener)
        mDataBinding.netBankingButton.setOnClickListener(mRadioButtonListener)
        mDataBinding.debitCard.setOnClickListener(mRadioButtonListener)
        mDataBinding.savedCards.setOnClickListener(mRadioButtonListener)
        mDataBinding.netBankingHeader.setOnClickListener(mRadioButtonListener)

        mDataBinding.debitCardDetails.setOnClickListener(mRadioButtonListener)
        mDataBinding.netBankingDetails.setOnClickListener(mRadioButtonListener)
        mDataBinding.savedCardDetails.setOnClickListener(mRadioButtonListener)
        // The card fields are looked up inside the debitCardDetails container, not at activity
        // level.
        creditCardEditText = mDataBinding.debitCardDetails.findViewById(R.id.cardNumberEditText)
        dateEditText = mDataBinding.debitCardDetails.findViewById(R.id.dateEditText)
        EditTextCvv = mDataBinding.debitCardDetails.findViewById(R.id.cvvEditText)
        mCardCheckBox = mDataBinding.debitCardDetails.findViewById(R.id.promocode_checkbox)
        mDataBinding.buttonPayNow.setBackgroundColor()

    }


    /**
     * Dispatches on the clicked view's id. A registered view whose id matches none of these
     * branches does nothing when clicked.
     */
    private val mRadioButtonListener = View.OnClickListener {
        when (it.id) {
            // Netbanking does not submit here. The request goes out later, when a bank is picked
            // in the sheet that getAvailablePaymentMethods opens.
            R.id.net_banking_button -> {
                mDataBinding.buttonPayNow.setEnabled(false)
                showHideNetBankingDetails()
                getAvailablePaymentMethods()
            }
            // UPI builds and submits the request at once, with no pay-button step.
            R.id.upi_button -> {
                mDataBinding.buttonPayNow.setEnabled(false)
                SendUpiRequest()

            }
            // Saved cards only shows that section and keeps the pay button disabled.
            R.id.saved_cards_button -> {
                mDataBinding.buttonPayNow.setEnabled(false)
                showHideSavedCardView()
            }
            // Card is the only option that enables the pay button.
            R.id.debit_card_button -> {
                if (!mDataBinding.buttonPayNow.isEnabled) {
                    mDataBinding.buttonPayNow.setEnabled(true)
                }
                getDebitCardDetails()
            }
            R.id.button_pay_now -> {
                Toast.makeText(this@RazorpayPaymentActivity, "Pay Now", Toast.LENGTH_SHORT).show()
                if (mDataBinding.debitCardButton.isChecked) {
                    sendCardDetails()
                }

            }
        }
    }


    private var mButtonOnClickLstner = View.OnClickListener {
        if (mDataBinding.debitCardButton.isChecked) {
            sendCardDetails()
        }

    }

    /**
     * Checks locally only that a card number exists. Expiry and CVV are passed on as entered and
     * are checked by validateFields in sendRequest.
     */
    private fun sendCardDetails() {
        if (creditCardEditText.cardNumber != null && creditCardEditText.cardNumber.isNotEmpty()) {
            payload.put("method", "card")
            // Removes keys a UPI or netbanking attempt may have left in the shared payload, so
            // they are not sent together with the card fields.
            listOf("vpa", "bank", "upi_app_package_name", "_[flow]", "preferred_apps_order").forEach { payload.remove(it) }

            // Uses the session user's name as the cardholder name and falls back to a fixed label
            // when that name is null.
            if (OMSessionInfo.getInstance().name != null) {
                payload.put("card[name]", OMSessionInfo.getInstance().name)
            } else {
                payload.put("card[name]", "Ola Money User")
            }
            payload.put("card[number]", creditCardEditText.cardNumber)
            payload.put("card[expiry_month]", dateEditText.expiryMonth)
            payload.put("card[expiry_year]", dateEditText.expiryYear)
            payload.put("card[cvv]", EditTextCvv.text.toString())

            sendRequest(payload)
        } else {
            Toast.makeText(this, "Please enter correct card details", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getIntentData() {

        // The cast is nullable, so a missing extra gives null, but a value that is not a HashMap
        // throws ClassCastException.
        val map: HashMap<*, *>? = intent.extras?.get("payment_data") as HashMap<*, *>?
        val isFromPostpaid =
            if (intent.extras?.containsKey("isFromPostpaid") == true) intent.extras?.get(
                "isFromPostpaid"
            ) as Boolean? == true else false
        // Without the map, payload stays the empty object from init and the button text and title
        // keep their layout defaults.
        if (map != null) {
            payload = JSONObject(map)
            // A "merchant_key" in the map replaces the client. sendRequest later strips this key
            // before submitting.
            if (payload.has("merchant_key")) {
                val merchantKey = payload.get("merchant_key").toString()
                razorpay = Razorpay(this, merchantKey)
            }
            // Attaches the web view only after any replacement, so the client that submits is the
            // one holding the view.
            razorpay?.setWebView(mDataBinding.razorpayPaymentWebview)
            // Treats "amount" as the smallest currency unit and uses integer division, so 49950
            // shows as 499 and the fraction is dropped. A missing amount shows 0.
            val amount = payload.optInt("amount", 0).toString().toInt() / 100
            // Counts as postpaid only when the extra is present and equal to Boolean true.
            if (isFromPostpaid) {
                mDataBinding.buttonPayNow.setButtonText("Clear Dues")
                mDataBinding.toolbar.setTitle("Clear Dues")
            } else {
                try {
                    val txt = amount.toString()
                    // The amount is filled into the text_pay_now format string. A formatting
                    // failure is logged and the default text stays.
                    mDataBinding.buttonPayNow.setButtonText(resources.getString(R.string.text_pay_now,txt))
                } catch (e: Exception) {
                    Log.e("string", e.toString());
                }

            }

        }
    }


    private fun openSupportedAps() {
        try {
            JSONObject()
            payload?.put("method", "upi")
            payload?.put("vpa", "sample.payer@exampleupi")
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        sendRequest(payload)
    }

    /**
     * Switches the UI to UPI and then puts the intent-flow keys into the shared payload before
     * submitting.
     */
    private fun SendUpiRequest() {
        try {
            showHideUpiView()
            val preferredApps = JSONArray()
            preferredApps.put("in.org.npci.upiapp") //BHIM
            payload.put("upi_app_package_name", "com.google.android.apps.nbu.paisa.user")
            payload.put("display_logo", true)
            payload.put("method", "upi")
            payload.put("_[flow]", "intent")
            payload.put("preferred_apps_order", preferredApps)
            // JSONObject.put replaces an existing value, so this assignment is the
            // upi_app_package_name that gets sent.
            payload.put("upi_app_package_name", "in.org.npci.upiapp")
            sendRequest(payload)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other section switchers, this one runs without a visibility check or a
     * transition, so it applies on every UPI tap.
     */
    private fun showHideUpiView() {
        mDataBinding.savedCardDetails.setVisibility(View.GONE)
        mDataBinding.netBankingDetails.setVisibility(View.GONE)
        mDataBinding.debitCardDetails.setVisibility(View.GONE)
        mDataBinding.upiButton.isChecked = true
        mDataBinding.debitCardButton.isChecked = false
        mDataBinding.savedCardsButton.isChecked = false
        mDataBinding.netBankingButton.isChecked = false
        mDataBinding.netbankingLoader.setVisibility(View.GONE)
        mDataBinding.scrollContainer.scrollTo(0, mDataBinding.debitCardDetails.bottom)
        mDataBinding.tapToSelect.setVisibility(View.GONE)
    }

    /**
     * Returns false only when the package manager throws NameNotFoundException for the package.
     */
    fun isAppInstalled(packageName: String): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun showHideSavedCardView() {
        hideSoftKeyboard(currentFocus)
        // Acts only while the section is hidden, so tapping an option that is already selected
        // does not run the transition or reset the views again.
        if (mDataBinding.savedCardDetails.visibility == View.GONE) {
            // beginDelayedTransition animates the visibility changes made after it in the same
            // frame.
            TransitionManager.beginDelayedTransition(
                mDataBinding.scrollContainer as ViewGroup
            )
            mDataBinding.debitCardDetails.visibility = View.GONE
            mDataBinding.netBankingDetails.visibility = View.GONE
            mDataBinding.upiButton.isChecked = false
            mDataBinding.savedCardsButton.isChecked = true
            mDataBinding.debitCardButton.isChecked = false
            mDataBinding.netBankingButton.isChecked = false
            mDataBinding.netbankingLoader.visibility = View.GONE
            mDataBinding.savedCardDetails.visibility = View.VISIBLE
            mDataBinding.tapToSelect.visibility = View.VISIBLE
        }
    }

    /**
     * Same visibility guard as the saved-card switcher. It also enables the pay button, because
     * card is the only option submitted from that button.
     */
    private fun getDebitCardDetails() {
        if (mDataBinding.debitCardDetails.visibility == View.GONE) {
            mDataBinding.buttonPayNow.setEnabled(true)
            TransitionManager.beginDelayedTransition(
                mDataBinding.scrollContainer as ViewGroup

            )
            mDataBinding.savedCardDetails.visibility = View.GONE
            mDataBinding.netBankingDetails.visibility = View.GONE
            mDataBinding.debitCardDetails.visibility = View.VISIBLE
            mDataBinding.upiButton.isChecked = false
            mDataBinding.debitCardButton.isChecked = true
            mDataBinding.savedCardsButton.isChecked = false
            mDataBinding.netBankingButton.isChecked = false
            mDataBinding.netbankingLoader.visibility = View.GONE
            mDataBinding.scrollContainer.scrollTo(0, mDataBinding.debitCardDetails.bottom)
            mDataBinding.tapToSelect.visibility = View.GONE

        }
    }

    private fun showHideNetBankingDetails() {
        if (mDataBinding.netBankingDetails.visibility == View.GONE) {
            TransitionManager.beginDelayedTransition(
                mDataBinding.scrollContainer as ViewGroup
            )
            mDataBinding.savedCardDetails.visibility = View.GONE
            mDataBinding.debitCardDetails.visibility = View.GONE
            mDataBinding.netBankingDetails.visibility = View.VISIBLE
            mDataBinding.upiButton.isChecked = false
            mDataBinding.debitCardButton.isChecked = false
            mDataBinding.savedCardsButton.isChecked = false
            mDataBinding.netBankingButton.isChecked = true
            mDataBinding.netbankingLoader.visibility = View.GONE
            // Scrolls to the bottom of the card section. That section is hidden at this point, so
            // the scroll uses its last laid-out position.
            mDataBinding.scrollContainer.scrollTo(0, mDataBinding.debitCardDetails.bottom)
            mDataBinding.tapToSelect.visibility = View.GONE
        }
    }

    private val mBankSelectedCallback = BankSelectionLayout.BankClickCallback { bankCode ->
        if (mBottomSheetDialog != null && mBottomSheetDialog!!.isShowing) {
            mBottomSheetDialog?.dismiss()
            mBottomSheetDialog = null
        }
        submitNetbankingDetails(bankCode)
    }

    /**
     * Adds "method" and "bank" to the shared payload and submits it. Any exception is only
     * printed.
     */
    fun submitNetbankingDetails(bankCode: String?) {
        try {
            payload?.put("method", "netbanking")
            payload?.put("bank", bankCode)
            sendRequest(payload)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Hides the keyboard first, because on success the form is replaced by the web view.
     */
    fun sendRequest(payload: JSONObject?) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            this.window.decorView.windowToken,
            0
        )
        // Removes these caller-map keys so they are neither validated nor submitted. The key in
        // "merchant_key" was already used by getIntentData.
        payload?.remove("transaction_id")
        payload?.remove("hidden")
        payload?.remove("readonly")
        payload?.remove("customerId")
        payload?.remove("send_sms_hash")
        payload?.remove("merchant_key")
        payload?.remove("timeout")
        payload?.remove("retry")
        // Validation is asynchronous. Only onValidationSuccess submits, and a validation error
        // only shows its "description" text and leaves the form in place.
        razorpay?.validateFields(payload, object : ValidationListener {
            override fun onValidationSuccess() {
                try {
                    Log.e("payload", " valid Success")
                    // Hands the screen to the SDK's web view while the payment runs. The two
                    // payment callbacks swap the views back.
                    mDataBinding.razorpayPaymentWebview?.visibility = View.VISIBLE
                    mDataBinding.scrollContainer.visibility = View.GONE
                    razorpay?.submit(payload, this@RazorpayPaymentActivity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onValidationError(error: Map<String, String>?) {
                Toast.makeText(
                    this@RazorpayPaymentActivity,
                    error?.get("description").toString(),
                    Toast.LENGTH_LONG
                ).show()
            }


        })
    }


    override fun onPaymentSuccess(paymentId: String?) {
        mDataBinding.razorpayPaymentWebview?.visibility = View.GONE
        mDataBinding.scrollContainer.visibility = View.VISIBLE
        returnResult(true, paymentId)
    }

    /**
     * Expects the error response as {"error":{"description":...}}. Any other shape falls back to a
     * generic toast. The integer code is not read.
     */
    override fun onPaymentError(p0: Int, response: String?) {
        mDataBinding.razorpayPaymentWebview?.visibility = View.GONE
        mDataBinding.scrollContainer.visibility = View.VISIBLE
        try {
            val message =
                JSONObject(response).getJSONObject("error").getString("description").toString()
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {
            Toast.makeText(this, "Payment Error", Toast.LENGTH_SHORT).show()
        }
        returnResult(false, response)
    }

    override fun onBackPressed() {
        returnResult(false, "back")
    }

    /**
     * Uses RESULT_OK for every outcome, so the caller can tell success from failure or back only
     * by the "RazorPay_Result" boolean extra.
     */
    private fun returnResult(result: Boolean, paymentData: String?) {
        val resultIntent = Intent()
        resultIntent.putExtra("RazorPay_Result", result)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()


    }

    private fun hideSoftKeyboard(view: View?) {
        if (view != null) {
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Forwards activity results to the SDK so it can finish flows it started in other activities.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        razorpay?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        // Hides the root layout while the activity is paused. onResume shows it again.
        mDataBinding.rltvRootLayout.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        mDataBinding.rltvRootLayout.visibility = View.VISIBLE
    }

}
