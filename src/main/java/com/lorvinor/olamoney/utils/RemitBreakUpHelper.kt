/*
 * Drives a withdrawal-to-bank flow around an amount field, using balances read once from the
 * session singleton at construction. A text watcher keeps the typed amount at or below the cap.
 * fetchBreakUp validates the account fields and requests a fee breakup. The breakup observer opens
 * a payment summary dialog, and confirming it starts remit initiation. The init observer hands the
 * bill id to the view model as an OTP screen state. A wait dialog is shown before each request and
 * dismissed by each observer, and a separate popup shows the balance breakup next to an anchor
 * view.
 */
package com.lorvinor.olamoney.utils

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoney.fragments.WaitDialog
import com.lorvinor.olamoney.viewModels.BankTransferVM
import com.lorvinor.olamoney.viewModels.BeneficiaryVM
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.RemitBreakupResponse
import com.lorvinor.olamoneyrest.models.responses.RemitInitResponse
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaLog
import java.util.Locale
import kotlin.math.min

class RemitBreakUpHelper(
    mListener: com.lorvinor.olamoney.utils.RemitBreakUpHelper.RemitHelperInterface,
    mAmountEdit: EditText,
    mBankTransferVM: BankTransferVM,
    mBeneficiaryVM: BeneficiaryVM,
    lifecycleOwner: LifecycleOwner,
) {

    companion object {
        val TAG = RemitBreakUpHelper::class.java.simpleName
    }

    private var mDialog: InAppPaymentDialog? = null
    private var mWaitDialog: WaitDialog? = null

    private val mListener: com.lorvinor.olamoney.utils.RemitBreakUpHelper.RemitHelperInterface

    private val mAmountEdit: EditText
    private val mBankTransferVM: BankTransferVM
    private val mBeneficiaryVM: BeneficiaryVM
    /**
     * Runs after every edit of the amount field; only amounts above mMaxAmount are acted on.
     */
    private val mAmountTextWatcher = object : TextWatcher {

        override fun afterTextChanged(
            s: Editable,
        ) {
            // Text that is not a plain integer (empty, a decimal point, or beyond Int range)
            // parses to 0 and is then ignored by the check below.
            val amount: Int = try {
                s.toString().toInt()
            } catch (ne: NumberFormatException) {
                0
            }

            // Example with a cash balance of 3000: typing 30005 gives 30005 > 3000, so the value
            // is trimmed to 3000. Because the cap is not 5000, the toast comes from
            // max_balance_transfer.
            if (amount <= 0 || amount <= mMaxAmount) {
                return
            }

            val context = mListener.fragmentContext ?: return
            EventsManager.tagEvent("Withdrawal amount more than 5000 attempted")
            removeLastDigit(amount)

            // The toast wording depends on which side of the cap applied: exactly 5000 uses
            // max_amount_hint, while any lower, balance-derived cap uses max_balance_transfer.
            if (mMaxAmount == 5000) {
                com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(
                    context,
                    context.getString(R.string.max_amount_hint, mMaxAmount.toString()),
                )
            } else {
                com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(
                    context,
                    context.getString(R.string.max_balance_transfer, mMaxAmount.toString()),
                )
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Handles the breakup response from fetchBreakUp. The wait dialog is dismissed first, so it
     * closes on both success and failure.
     */
    private val mRemitBreakupObserver: Observer<OneTimeEvent<NetworkStatus<RemitBreakupResponse>>> =
        Observer { it ->
            val response = it.contentIfNotHandled ?: return@Observer

            try {
                dismissWaitDialog()
                if (response is NetworkStatus.Success) {
                    // mNetPayable is kept for the balance check in confirmButtonPressed and for
                    // the OTP state.
                    mNetPayable = response.body!!.netPayable
                    try {
                        // The fee is the net payable minus the typed amount. For example, a
                        // netPayable of 1010.0 with 1000 in the field passes 10.0 to
                        // formatDecimal. A field that no longer parses skips the dialog and only
                        // logs.
                        mFee = Utils.formatDecimal(mNetPayable - mAmountEdit.text.toString()
                            .toDouble())
                        com.lorvinor.olamoneyrest.utils.Utils.hideKeyboard(mListener.attachedActivity)
                        createDialog()
                    } catch (e: NumberFormatException) {
                        OlaLog.e(TAG, "", e)
                    }
                } else {
                    val message = response.error?.message
                    // A null or empty server message falls back to a fixed text.
                    val error: String = if (message.isNullOrEmpty()) "Couldn't fetch breakup" else message

                    val context = mListener.fragmentContext
                    if (context != null) {
                        com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, error)
                    }
                }
            } catch (e: Exception) {
            }
        }

    /**
     * Assigned only on breakup success, just before createDialog. Both the dialog and
     * gotoOTPFragment read it. Within this class, initiateRemit is reached only through that
     * dialog's confirm button.
     */
    private lateinit var mFee: String

    /**
     * Handles the result of initiateRemit. Success moves on to the OTP step; every other outcome
     * tags an analytics event and shows a toast.
     */
    private val mRemitInitObserver: Observer<OneTimeEvent<NetworkStatus<RemitInitResponse>>> =
        Observer { it ->
            val value = it.contentIfNotHandled ?: return@Observer

            dismissWaitDialog()
            if (value is NetworkStatus.Success) {
                val uniqueBillId = value.body!!.uniqueBillId
                gotoOTPFragment(uniqueBillId)
                return@Observer
            }

            try {
                val context = mListener.fragmentContext ?: return@Observer
                val error: String
                val errorCode: String
                // When the error object is itself a RemitInitResponse, its response string serves
                // as both the toast text and the analytics reason. Otherwise the fallbacks differ:
                // initiate_failed for the toast and unable_to_reach_server for the reason.
                if (value.error != null && value.error is RemitInitResponse) {
                    errorCode = (value.error as RemitInitResponse).response
                    error = errorCode
                } else {
                    error = value.error?.message ?: context.getString(R.string.initiate_failed)
                    errorCode = value.error?.message
                        ?: context.getString(R.string.unable_to_reach_server)
                }
                EventsManager.tagEvent(
                    "Withdrawal transaction denied",
                    mutableMapOf("denied_reason" to errorCode),
                )
                com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, error)
            } catch (e: Exception) {
            }
        }

    private val mOmSessionInfo: OMSessionInfo

    /**
     * Filled from the breakup response. It stays 0.0 until the first successful breakup.
     */
    private var mNetPayable: Double = 0.0

    /**
     * The wallet balance as an Int, read once in init. It is compared against both the typed
     * amount and the net payable.
     */
    private var mUserBalance: Int = 0
    private val mCashBalance: Int
    private val mVoucherBalance: Int
    /**
     * The lower of 5000 and the cash balance, computed in init. The text watcher enforces it as
     * the upper bound.
     */
    private var mMaxAmount: Int
    /**
     * Callbacks from the payment summary dialog. They assume mDialog was set by createDialog
     * before the dialog could be shown.
     */
    private val mViewButtonEvents = object : InAppPaymentDialog.ViewButtonEvents {

        override fun cancelButtonPressed() {
            mDialog!!.dismiss()
        }

        override fun confirmButtonPressed() {
            // The summary closes before the balance check, so it is already gone when the
            // insufficient_funds toast appears.
            mDialog!!.cancel()

            val context = mListener.fragmentContext ?: return

            EventsManager.tagEvent("Withdrawal summary continue clicked")
            // The net payable, which includes the fee, must fit within the wallet balance, not
            // just the typed amount.
            if (mNetPayable <= mUserBalance) {
                mWaitDialog = WaitDialog.newInstance(R.string.wait_ifsc)
                mWaitDialog!!.setCancelable(false)

                // The wait dialog is only shown while the fragment is added. An
                // IllegalStateException from show is swallowed, so the remit request below is
                // still sent.
                if (mListener.isFragmentAdded) {
                    try {
                        mWaitDialog!!.show(mListener.thisFragmentManager, null)
                    } catch (e: IllegalStateException) {
                    }
                }
                try {
                    val amount = mAmountEdit.text.toString().toInt()
                    // Non-positive ids are sent as null, so the request relies on the account
                    // name, number and IFSC instead.
                    val beneficiaryId = if (mListener.beneficiaryId > 0) {
                        mListener.beneficiaryId
                    } else {
                        null
                    }

                    mBankTransferVM.initiateRemit(
                        beneficiaryId,
                        amount,
                        mListener.accountName,
                        mListener.accountNumber,
                        mListener.ifscCode,
                        mBeneficiaryVM.getBeneficiaryRef(),
                    )
                } catch (ne: NumberFormatException) {
                    OlaLog.e(TAG, "", ne)
                    mDialog!!.cancel()
                    com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(
                        context,
                        context.getString(R.string.invalid_amount),
                    )
                }
            } else {
                com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, context.getString(R.string.insufficient_funds))
            }
        }

        override fun retryButtonPressed() {
        }

        override fun doneButtonPressed() {
            mDialog!!.cancel()
        }
    }

    private var mPopupWindow: PopupWindow? = null

    /**
     * Stores the collaborators, attaches the amount watcher and snapshots the session balances.
     * The balances are not refreshed later, so the cap and the balance checks reflect the values
     * at construction.
     */
    init {
        this.mListener = mListener
        this.mAmountEdit = mAmountEdit
        this.mBankTransferVM = mBankTransferVM
        this.mBeneficiaryVM = mBeneficiaryVM

        mAmountEdit.addTextChangedListener(mAmountTextWatcher)

        mOmSessionInfo = OMSessionInfo.getInstance()
        mUserBalance = mOmSessionInfo.walletBalance.toInt()
        mCashBalance = mOmSessionInfo.cashBalance.toInt()
        // Withdrawals are capped at 5000 or the cash balance, whichever is lower
        mMaxAmount = if (5000 <= mCashBalance) 5000 else mCashBalance
        mVoucherBalance = mOmSessionInfo.voucherBalance.toInt()
        // Both observers are bound to the given lifecycle owner, so responses are delivered only
        // while that owner is active.
        mBankTransferVM.mRemitBreakupResponse.observe(lifecycleOwner, mRemitBreakupObserver)
        mBankTransferVM.mRemitInitResponse.observe(lifecycleOwner, mRemitInitObserver)
    }

    /**
     * The watcher is detached while the text is rewritten, so setText and append do not re-enter
     * afterTextChanged. It is re-attached afterwards. Integer division drops trailing digits until
     * the amount is within the cap, e.g. 50001 becomes 5000 and 500012 becomes 5000.
     */
    private fun removeLastDigit(amount: Int) {
        mAmountEdit.removeTextChangedListener(mAmountTextWatcher)
        var reduced = amount
        // The reduced > 0 guard ends the loop once the value reaches 0, even if mMaxAmount is
        // negative.
        while (reduced > mMaxAmount && reduced > 0) {
            reduced /= 10
        }
        // Clearing and then appending leaves the cursor after the text. setSelection then pins it
        // to the end explicitly.
        mAmountEdit.setText("")
        mAmountEdit.append(reduced.toString())
        mAmountEdit.setSelection(mAmountEdit.text.length)
        mAmountEdit.addTextChangedListener(mAmountTextWatcher)
    }

    /**
     * Shows the wallet, transferable and cashback balances in a popup anchored to the given view.
     * The popup is kept in mPopupWindow so it can be dismissed later.
     */
    fun showBalanceBreakup(
        anchorView: View,
    ) {
        if (!mListener.isFragmentAdded) {
            return
        }
        val context = mListener.fragmentContext ?: return
        val cView = LayoutInflater.from(mListener.fragmentContext)
            .inflate(com.lorvinor.olamoneyrest.R.layout.layout_info_popup, null, false)

        val popupWindow = createPopupWindow(context, cView)

        mPopupWindow = popupWindow
        popupWindow.showAsDropDown(
            anchorView,
            getHorizontalOffset(context, anchorView, cView),
            getVerticalOffset(context, anchorView, cView),
        )
    }

    /**
     * Builds the popup around the inflated layout and fills its three balance lines and the
     * instruction text from the session snapshot.
     */
    private fun createPopupWindow(
        context: Context,
        cView: View,
    ): PopupWindow {
        val popupWindow = PopupWindow(cView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, com.lorvinor.olamoneyrest.R.drawable.ola_border))
        popupWindow.elevation = 12.0f
        // Any touch dismisses the popup, and returning true consumes that touch.
        popupWindow.setTouchInterceptor { view, motionEvent ->
            popupWindow.dismiss()
            true
        }

        val balanceTextView = cView.findViewById<TextView>(com.lorvinor.olamoneyrest.R.id.wallet_balance_text)
        balanceTextView.text = context.getString(R.string.wallet_balance_amount, mUserBalance.toString())

        // Empty session labels fall back to local strings. The voucher label is reused for both
        // the instruction and the cashback line.
        var subText = mOmSessionInfo.cashBalanceText
        if (TextUtils.isEmpty(subText)) {
            subText = context.getString(R.string.can_transfer)
        }
        val transferableTextView = cView.findViewById<TextView>(com.lorvinor.olamoneyrest.R.id.transferable_balance_text)
        transferableTextView.text = context.getString(com.lorvinor.olamoneyrest.R.string.amount_string, subText, mCashBalance.toString())

        subText = mOmSessionInfo.voucherBalanceText
        if (TextUtils.isEmpty(subText)) {
            subText = context.getString(R.string.cashback_amount)
        }
        val instructions = (cView.findViewById<View>(com.lorvinor.olamoneyrest.R.id.popup_instruction) as TextView)
        // Lowercasing with Locale.ENGLISH gives the same result whatever the device locale is.
        instructions.text = context.getString(R.string.withdrawal_popup_instruction, subText.lowercase(Locale.ENGLISH))
        val cashBackTextView = cView.findViewById<TextView>(com.lorvinor.olamoneyrest.R.id.cashback_balance_text)
        cashBackTextView.text = context.getString(com.lorvinor.olamoneyrest.R.string.amount_string, subText, mVoucherBalance.toString())
        return popupWindow
    }

    /**
     * Returns a y offset that moves the popup up only when it would run past the usable screen
     * height. That height subtracts half the navigation bar height.
     */
    private fun getVerticalOffset(context: Context, anchorView: View, cView: View): Int {
        val displayMetrics = context.resources.displayMetrics

        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is attached to
        // a window.
        cView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val popupHeight = cView.measuredHeight
        val navSize = Utils.getNavigationBarSize(context)
        val displayHeight = displayMetrics.heightPixels - navSize.y / 2

        val locations = IntArray(2)
        anchorView.getLocationOnScreen(locations)
        val yEnd = locations[1]

        // Example with displayHeight 2000 and popupHeight 500. An anchor at y 1800 gives min(1500,
        // 1800) - 1800 - 4 = -304. An anchor at y 600 gives min(1500, 600) - 600 - 4 = -4.
        return min(displayHeight - popupHeight, yEnd) - yEnd - 4
    }

    /**
     * Same scheme as getVerticalOffset, but along x and using half the navigation bar width.
     */
    private fun getHorizontalOffset(context: Context, anchorView: View, cView: View): Int {
        val displayMetrics = context.resources.displayMetrics

        cView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val popupWidth = cView.measuredWidth
        val navSize = Utils.getNavigationBarSize(context)
        val displayWidth = displayMetrics.widthPixels - navSize.x / 2

        val locations = IntArray(2)
        anchorView.getLocationOnScreen(locations)
        val xStart = locations[0]

        // Example with displayWidth 1080, popupWidth 600 and the anchor at x 700: min(480, 700) -
        // 700 - 4 = -224, which shifts the popup left so it fits.
        return min(displayWidth - popupWidth, xStart) - xStart - 4
    }

    fun dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow!!.isShowing) {
            mPopupWindow!!.dismiss()
        }
    }

    /**
     * Unlike dismissPopupWindow, this also drops the reference, so a later dismiss call does
     * nothing until showBalanceBreakup runs again.
     */
    fun resetPopupWindow() {
        dismissPopupWindow()
        mPopupWindow = null
    }

    /**
     * Checks the form in a fixed order and shows a toast for the first failure. Only when every
     * check passes is a wait dialog shown and the breakup requested.
     */
    fun fetchBreakUp(ifscError: Boolean) {
        if (!mListener.isFragmentAdded) {
            return
        }

        val context = mListener.fragmentContext ?: return

        val amountString = mAmountEdit.text.toString()
        val accountName = mListener.accountName
        val accountNumber = mListener.accountNumber
        val accountNumberAgain = mListener.confirmAccountNumber

        try {
            // Parsing comes before every other check. An empty or non-numeric amount therefore
            // shows the greater_than_100 toast even when the account fields are also wrong.
            val amount = amountString.toInt()
            when {
                ifscError -> com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, context.getString(R.string.enter_correct_ifsc))
                TextUtils.isEmpty(accountName) -> com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, context.getString(R.string.enter_account_name))
                TextUtils.isEmpty(accountNumber) || TextUtils.isEmpty(accountNumberAgain) -> com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, context.getString(R.string.enter_account_number))
                accountNumber != accountNumberAgain -> {
                    EventsManager.tagEvent("Withdrawal account number mismatch")
                    com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, context.getString(R.string.account_number_not_match))
                }
                // The amount is compared with the wallet balance here. The cap itself is enforced
                // by the text watcher while typing.
                amount > mUserBalance -> {
                    com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, context.getString(R.string.amount_more_balance))
                }
                else -> {
                    EventsManager.tagEvent("Withdrawal continue clicked")
                    mWaitDialog = WaitDialog.newInstance(R.string.wait_ifsc)
                    mWaitDialog?.setCancelable(false)

                    if (mListener.isFragmentAdded) {
                        try {
                            mWaitDialog?.show(mListener.thisFragmentManager, null)
                        } catch (e: IllegalStateException) {
                        }
                    }
                    // The request is sent whether or not the wait dialog could be shown.
                    // mRemitBreakupObserver receives the result.
                    mBankTransferVM.getRemitBreakup(amount)
                }
            }
        } catch (ne: NumberFormatException) {
            com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, context.getString(R.string.greater_than_100))
        }
    }

    /**
     * Closes the wait dialog only if it is attached. dismissAllowingStateLoss avoids the exception
     * a normal dismiss throws after the fragment manager has saved state. mWaitDialog keeps its
     * reference afterwards.
     */
    private fun dismissWaitDialog() {
        if (mWaitDialog == null) {
            return
        }
        val dialog = mWaitDialog ?: return
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
    }

    /**
     * Builds the payment summary from the breakup values and the typed amount, then registers
     * mViewButtonEvents so its buttons reach this class.
     */
    private fun createDialog() {
        mDialog = InAppPaymentDialog.Builder()
            .payableAmount(mNetPayable.toString())
            .merchantLogo(com.lorvinor.olamoneyrest.R.drawable.icon_withdraw)
            .feeAmount(mFee)
            .transferAmount(mAmountEdit.text.toString())
            .inAppType(InAppPaymentDialog.BANK_TRANSFER_TYPE)
            .contactInfo(mListener.accountName, mListener.accountNumber)
            .statusTexts(-1, com.lorvinor.olamoneyrest.R.string.processing_transfer, -1, -1, -1).create(mListener.fragmentContext)
        mDialog?.registerViewButtonEventsCallback(mViewButtonEvents)
        mDialog?.show()
    }

    /**
     * Runs only while the fragment is added and has a context. It re-reads the amount and account
     * fields and publishes a ShowOtpScreen state carrying the bill id, net payable and fee.
     */
    private fun gotoOTPFragment(uniqueBillId: String) {
        val context = mListener.fragmentContext

        if (mListener.isFragmentAdded && context != null) {
            val phone = mOmSessionInfo.phoneNumber
            try {
                val amount = mAmountEdit.text.toString().toInt()
                com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, context.getString(R.string.otp_request_sent))
                val accountName = mListener.accountName
                val accountNumber = mListener.accountNumber
                val ifsc = mListener.ifscCode
                val bankName = mListener.bankName

                mBankTransferVM.setOngoingStatus(
                    BankTransferVM.RemitFragmentState.ShowOtpScreen(
                        accountName,
                        accountNumber,
                        ifsc,
                        null,
                        bankName,
                        phone,
                        amount.toString(),
                        mNetPayable.toString(),
                        mFee,
                        uniqueBillId,
                    ),
                )
            } catch (ne: NumberFormatException) {
                OlaLog.e(TAG, "", ne)
                com.lorvinor.olamoneyrest.utils.Utils.showCustomTextToast(context, context.getString(R.string.invalid_amount))
            }
        }
    }
    /**
     * Supplies the host fragment's state and the account form values. Every validation and request
     * in this class reads them at call time.
     */
    interface RemitHelperInterface {
        val isFragmentAdded: Boolean
        val fragmentContext: Context?

        val attachedActivity: Activity?
        val thisFragmentManager: FragmentManager

        val accountNumber: String
        val confirmAccountNumber: String
        val ifscCode: String
        val beneficiaryId: Long
        val accountName: String
        val bankName: String
    }
    /**
     * Returns false while the payment summary is showing or a wait dialog is attached, and true
     * otherwise.
     */
    fun canShowKeyboard(): Boolean {
        if (mDialog != null && mDialog!!.isShowing) {
            return false
        }
        return if (mWaitDialog != null && mWaitDialog!!.isAdded) {
            false
        } else true
    }
}
