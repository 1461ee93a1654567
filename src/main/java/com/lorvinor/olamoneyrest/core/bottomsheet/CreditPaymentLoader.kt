/*
 * Shows a bottom-sheet loader that runs a countdown in two timed phases and then passes a credit
 * payment result to Utils. During the first phase the user can cancel. When it ends, the payment
 * is requested from the activity-scoped CreditProtectVM unless the user cancelled, the cancel text
 * is swapped for the processing text and the countdown restarts. The result arrives through a
 * LiveData observer, while the end of the second phase reaches handOffPayment from a
 * java.util.Timer thread one second later. The hand-off happens on whichever of these two comes
 * last, and a result without a body shows the failure sheet instead.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity
import com.lorvinor.olamoneyrest.core.viewmodel.CreditProtectVM
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.presentation.pendingpayment.BottomSheetPaymentFailure
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

/**
 * The tile supplies the texts, colours, wait time and product code; its paymentUIObject drives the
 * whole sheet.
 */
class CreditPaymentLoader(var creditTransferResponse : CrossSellProduct.Tile) : BottomSheetDialogFragment(), View.OnClickListener {
    lateinit var mView: View
    /**
     * Counts finished countdown phases: 0 during the first and 1 after it, which also keeps the
     * countdown from starting a third time.
     */
    var count: Int = 0
    lateinit var mprogress: ProgressBar
    /**
     * Length of each phase in milliseconds; it stays 0 when the tile has no cancelWaitTime.
     */
    private var loadingTime: Long = 0
    var timer: Int = 0
    lateinit var mcancelpayment: TextView
    lateinit var mprocessingpayment: TextView
    lateinit var mheadTitle: TextView
    lateinit var mpayMode: TextView
    lateinit var mcreditpaymentvm: CreditProtectVM
    lateinit var mpayment : CrossSellProduct.PaymentUI
    lateinit var mblocker : CrossSellProduct.Tile
    lateinit var momsessioninfo : OMSessionInfo

    /**
     * Product code sent with the payment request; it is only assigned inside the cancelWaitTime
     * branch, so without a wait time it keeps this single-space value.
     */
    private var mproduct = " "
    private var msheet: BottomSheetPaymentFailure? = null
    var mcreditpayment: CreditProtectPayment? = null

    /**
     * Set by the cancel button so that the end of the first phase skips the payment request.
     */
    private var mcancelOrNot: Boolean = false
    private var mcountDownTimer: CountDownTimer? = null
    /**
     * Set once the second phase has ended; it is read together with mcreditpayment under the lock
     * of handOffPayment.
     */
    private var mhandoffDue: Boolean = false

    companion object {
        fun createNewInstance(): CreditPaymentLoader {
            return CreditPaymentLoader(CrossSellProduct().blockerObject)
        }
    }

    private val mcreditDataObserver = Observer<OneTimeEvent<NetworkStatus<CreditProtectPayment>>> {
        // Each event is consumed once. A result is stored here and handed off once the timer's
        // wait is over; a missing body ends the flow at once.
        it.getContentIfNotHandled()?.let {
            if (it.body != null) {
                mcreditpayment = it.body
                EventTagger.tagCREDITPaymentStatusEvent(mcreditpayment?.status,context)
                handOffPayment(false)
            } else {
               showErrorSheet()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.credit_paymentloader, container, false)
        mprogress = mView.findViewById(R.id.payment_pg)
        mcancelpayment = mView.findViewById(R.id.cancelpayment_tv)
        mprocessingpayment = mView.findViewById(R.id.payment_processing_tv)
        mheadTitle = mView.findViewById(R.id.header_tv)
        mpayMode = mView.findViewById(R.id.paymode_tv)
        // Scoped to the activity, so the payment LiveData belongs to the activity rather than to
        // this sheet.
        mcreditpaymentvm = ViewModelProvider(requireActivity()).get(CreditProtectVM::class.java)

        if (creditTransferResponse.paymentUIObject?.cancelWaitTime != null) {
            // Example: a cancelWaitTime of 5 gives 5000 ms per phase, so hand-off comes no sooner
            // than about eleven seconds, counting the one-second delay.
            loadingTime = creditTransferResponse.paymentUIObject.cancelWaitTime.toLong()
            mproduct = creditTransferResponse.ProductObject.productCode
            loadingTime *= 1000
        }
        // With a zero loadingTime, CountDownTimer finishes at once, so both phases end and the
        // request is sent inside this call, before observeCreditData attaches the observer.
        startTimer()
        mcancelpayment.setOnClickListener(this)
        showCredit(creditTransferResponse)
        dialog?.setCanceledOnTouchOutside(false)
        msheet = BottomSheetPaymentFailure()
        EventTagger.tagCREDITPaymentEvents("ps_payment_loader_shown",context)
        observeCreditData()
        return mView
    }

    private fun observeCreditData(){
        mcreditpaymentvm.mCreditProtectPayment.observe(this,mcreditDataObserver)
    }

    /**
     * Dismisses first, then shows the failure sheet only when the host is OMPostpaidActivity; in
     * any other host the flow just closes.
     */
    private fun showErrorSheet(){
        dismissAllowingStateLoss()
        if(activity is OMPostpaidActivity){
            (activity as OMPostpaidActivity).showFailureSheet(getString(R.string.payment_incomplete),true,false,null)
        }
    }

    /**
     * Synchronized because both the Timer thread and the observer call this; only the timer passes
     * true, and only the observer passes false. If the result comes first, the observer stores it
     * and nothing happens until the timer's call finds both. If the timer fires first, it sets the
     * flag and the observer's later call hands off.
     */
    @Synchronized
    private fun handOffPayment(due: Boolean) {
        if (due) mhandoffDue = true
        if (mhandoffDue && mcreditpayment != null) {
            dismissAllowingStateLoss()
            Utils.handleCreditPaymentSuccess(context,
                    activity as Activity?, this, mcreditpayment, -1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown so no phase ends after the view is gone; a TimerTask that is already
        // scheduled still runs.
        mcountDownTimer?.cancel()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.cancelpayment_tv) {
            // Dismissing destroys the view, and onDestroyView then cancels the countdown.
            dialog?.dismiss()
            mcancelOrNot = true
            EventTagger.tagCREDITPaymentEvents("ps_cancel_payment_clicked",context)
        }
    }

    fun startTimer() {
        mprogress.progress = 0 // start all over again for loader animation.
        mprogress.max = 100
        mcountDownTimer = object : CountDownTimer(loadingTime, 1) {
            override fun onTick(millisUntilFinished: Long) {
                timer = (mprogress.progress + 10)
                // Progress is the elapsed share of loadingTime. With loadingTime 5000 and 2500 ms
                // left, 2500 / 5000 * 100 = 50, so the bar shows 50, and it refills from 0 in the
                // second phase.
                mprogress.progress = (100 - (millisUntilFinished.toFloat() / loadingTime * 100).roundToInt())
            }

            override fun onFinish() {
                // Captured before count is incremented below, so the task of the first phase sees
                // 0 and does nothing.
                val phase = count
                val task = object : TimerTask() {
                    override fun run() {
                        // The handoff needs both the second phase (count == 1) and a result stored
                        // by the observer; a result that comes later is handed off by the observer.
                        if (phase == 1) {
                            handOffPayment(true)
                        }
                    }
                }
                // hand off the payment result after a short delay
                val timer = Timer()
                timer.schedule(task, 1000)
                // Only the first phase restarts the countdown; the flow ends after the second.
                if (count < 1) {
                    count ++
                    if (!mcancelOrNot) {
                        mcreditpaymentvm.getCreditPayment(mproduct)
                    }
                    mcancelpayment.visibility = View.GONE
                    mprocessingpayment.visibility = View.VISIBLE
                    startTimer()
                }

            }
        }.start()
    }

    private fun showCredit(creditTransferResponse: CrossSellProduct.Tile?) {
        if (creditTransferResponse != null) {
            mblocker = creditTransferResponse

            if (mblocker.paymentUIObject != null) {
                mpayment = mblocker.paymentUIObject

                if (mpayment != null) {
                    mheadTitle.text = mpayment.title
                    // Color.parseColor throws IllegalArgumentException for strings it cannot
                    // parse, so every colour must be in a form it accepts, such as #RRGGBB.
                    mheadTitle.setTextColor(Color.parseColor(mpayment.titleColor))
                    mpayMode.text = mpayment.payModeText
                    mpayMode.setTextColor(Color.parseColor(mpayment.payModeTextColor))
                    mcancelpayment.text = mpayment.cancelPaymentText
                    mcancelpayment.setTextColor(Color.parseColor(mpayment.cancelPaymentTextColor))
                    mprocessingpayment.text = mpayment.processPaymentText
                    mprocessingpayment.setTextColor(Color.parseColor(mpayment.processPaymentTextColor))
                }
            }
        }
    }
}
